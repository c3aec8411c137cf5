package com.norbelix.reader.data.parser

import com.norbelix.reader.data.model.BookElement
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.TextNode

/**
 * HTML document walker that produces an ordered list of [BookElement]s in
 * source order.
 *
 * Each `<img>`/`<image>` element becomes a standalone [BookElement.Image] at
 * the position it appeared among the surrounding text. Inline (non-block)
 * elements are walked through so images nested inside them still get
 * promoted; the surrounding text is preserved as part of the enclosing
 * block's [BookElement.Text].
 */
internal object HtmlBlockExtractor {

    private val BLOCK_TAGS: Set<String> = setOf(
        "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "",
    )

    /**
     * Decodes [bytes] as UTF-8, parses a Jsoup document, and walks its body.
     * Any image whose source cannot be resolved to a file (via
     * [imageResolver]) is skipped.
     */
    fun extract(
        bytes: ByteArray,
        imageResolver: (String) -> java.io.File?,
        dimensionReader: (java.io.File) -> Pair<Int, Int>?,
        pageContentWidthPx: Int,
    ): List<BookElement> {
        val html = String(bytes, Charsets.UTF_8)
        val doc = Jsoup.parse(html, "")
        val body = doc.body() ?: return emptyList()
        val out = mutableListOf<BookElement>()
        walk(body) { block ->
            out.addAll(extractFromBlock(block, imageResolver, dimensionReader, pageContentWidthPx))
        }
        return out
    }

    private fun walk(root: Element, keepOwnContent: Boolean = false, onLeaf: (Element) -> Unit) {
        // A wrapper's own text and images between its blocks are gathered
        // into leaves of their own, in source order.
        var run = Element(root.tagName())
        for (node in root.childNodes()) {
            val child = node as? Element
            if (child?.tagName() == "nav") continue
            if (child == null || child.tagName() !in BLOCK_TAGS) {
                if (keepOwnContent) run.appendChild(node.clone())
                continue
            }
            if (run.childNodeSize() > 0) { onLeaf(run); run = Element(root.tagName()) }
            // If a block contains another block, descend rather than capture
            // the outer wrapper — that keeps images in their natural order
            // relative to surrounding paragraphs.
            if (hasChildBlock(child)) {
                walk(child, keepOwnContent = true, onLeaf)
            } else {
                onLeaf(child)
            }
        }
        if (run.childNodeSize() > 0) onLeaf(run)
    }

    private fun hasChildBlock(el: Element): Boolean {
        for (c in el.children()) if (c.tagName() in BLOCK_TAGS) return true
        return false
    }

    private fun extractFromBlock(
        block: Element,
        imageResolver: (String) -> java.io.File?,
        dimensionReader: (java.io.File) -> Pair<Int, Int>?,
        pageContentWidthPx: Int,
    ): List<BookElement> {
        val tagPrefixMatched = block.tagName().startsWith("")
        val out = mutableListOf<BookElement>()
        val textBuffer = StringBuilder()

        fun flushText() {
            val normalized = normalizeWhitespace(textBuffer.toString())
            textBuffer.setLength(0)
            if (normalized.isNotEmpty()) {
                out.add(BookElement.Text(normalized, tagPrefixMatched))
            }
        }

        for (node in block.childNodes()) {
            when (node) {
                is TextNode -> textBuffer.append(node.text())
                is Element -> {
                    when {
                        isImageNode(node) -> {
                            flushText()
                            val src = imageSrc(node) ?: continue
                            val file = imageResolver(src) ?: continue
                            val (w, h) = dimensionReader(file).let { computeRatios(it, pageContentWidthPx) }
                            out.add(BookElement.Image(file.name, w, h))
                        }
                        node.tagName() == "" -> textBuffer.append("\n")
                        isInlineNode(node) -> {
                            // Descend into inline wrappers so nested images
                            // get promoted. We also keep the surrounding
                            // text by appending the wrapper's own text.
                            collectInline(node, textBuffer, imageResolver, dimensionReader, pageContentWidthPx) { nested ->
                                flushText()
                                out.add(nested)
                            }
                        }
                    }
                }
            }
        }
        flushText()
        return out
    }

    /**
     * Walk an inline/wrapper element collecting text. Each image found
     * inside is handed to [onImage] as it is met, so the caller can promote
     * it to a block-level element before the text that follows it.
     */
    private fun collectInline(
        node: Element,
        textBuffer: StringBuilder,
        imageResolver: (String) -> java.io.File?,
        dimensionReader: (java.io.File) -> Pair<Int, Int>?,
        pageContentWidthPx: Int,
        onImage: (BookElement.Image) -> Unit,
    ) {
        for (child in node.childNodes()) {
            when (child) {
                is TextNode -> textBuffer.append(child.text())
                is Element -> when {
                    isImageNode(child) -> {
                        val src = imageSrc(child) ?: continue
                        val file = imageResolver(src) ?: continue
                        val (w, h) = dimensionReader(file).let { computeRatios(it, pageContentWidthPx) }
                        onImage(BookElement.Image(file.name, w, h))
                    }
                    child.tagName() == "" -> textBuffer.append("\n")
                    isInlineNode(child) -> collectInline(child, textBuffer, imageResolver, dimensionReader, pageContentWidthPx, onImage)
                }
            }
        }
    }

    private fun isImageNode(el: Element): Boolean =
        el.tagName() == "img" || el.tagName() == "image"

    private fun imageSrc(el: Element): String? {
        return el.attr("src").takeIf { it.isNotBlank() }
            ?: el.attr("href").takeIf { it.isNotBlank() }
            ?: el.attr("abs:href").takeIf { it.isNotBlank() }
            ?: el.attr("xlink:href").takeIf { it.isNotBlank() }
    }

    private fun isInlineNode(el: Element): Boolean = el.tagName() !in BLOCK_TAGS

    /**
     * Applies the two whitespace replacements and returns the trimmed result.
     */
    private fun normalizeWhitespace(s: String): String {
        return s
            .replace(Regex(""), " ")
            .replace(Regex(""), "\n\n")
            .trim()
    }

    /**
     * Compute the (widthRatio, heightRatio) for [dims] (px) under a page
     * whose content column is [pageContentWidthPx] px wide:
     *
     *  - widthRatio   = min(1f, imgWidth  / pageContentWidthPx)
     *  - heightRatio  = imgHeight / imgWidth          (intrinsic aspect)
     *
     * If [dims] is null, both ratios are null.
     */
    private fun computeRatios(
        dims: Pair<Int, Int>?,
        pageContentWidthPx: Int,
    ): Pair<Float?, Float?> {
        if (dims == null) return null to null
        val (pixelWidth, pixelHeight) = dims
        if (pageContentWidthPx <= 0) {
            // Without a known page width, use a full-width ratio.
            return 1.0f to (pixelHeight.toFloat() / pixelWidth.toFloat())
        }
        val wRatio = (pixelWidth.toFloat() / pageContentWidthPx.toFloat())
            .coerceAtMost(1.0f)
        val hRatio = pixelHeight.toFloat() / pixelWidth.toFloat()
        return wRatio to hRatio
    }
}
