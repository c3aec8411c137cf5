/*
 * Turns a chapter's content JSON, or HTML as a fallback, into an ordered list of BookElement text
 * and image items. parseContentJson prefers the ordered blocks. It falls back to flat text
 * followed by images when the blocks are empty or their conversion throws, and it returns an empty
 * list for blank or undecodable input. parseHtmlFallback cuts the HTML at each img tag and splits
 * the text between into paragraphs, with headings bold. Every image path goes through
 * ImageUrlResolver against baseUrl.
 */
package com.norbelix.reader.data.parser

import android.util.Log
import com.norbelix.reader.data.model.BookElement
import com.norbelix.reader.data.model.ContentBlock
import com.norbelix.reader.data.model.ContentImage
import com.norbelix.reader.data.model.ContentJson
import kotlinx.serialization.json.Json

/**
 * 书源 content_json 统一解析器。
 *
 * 优先使用 [ContentJson.blocks] 有序还原原书结构；若缺失则按 text + images 平扫，
 * 若 JSON 解析失败返回空列表。
 */
object ContentParser {

    private const val TAG = "ContentParser"

    /**
     * Unknown keys are ignored so extra source fields don't fail decoding, and lenient mode also
     * accepts loosely formatted JSON.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    fun parseContentJson(contentJson: String, baseUrl: String): List<BookElement> {
        if (contentJson.isBlank()) return emptyList()
        // Decode errors are logged and swallowed, so callers never see an exception from bad JSON,
        // only an empty list.
        val parsed = try {
            json.decodeFromString<ContentJson>(contentJson)
        } catch (e: Exception) {
            Log.w(TAG, "content_json 解析失败，返回空列表: ${e.message}")
            return emptyList()
        }
        if (parsed.blocks.isNotEmpty()) {
            // If any block throws while converting, the partly built list is dropped and the whole
            // chapter is rebuilt by parseFlat.
            return try {
                parsed.blocks.map { it.toBookElement(baseUrl) }
            } catch (e: Exception) {
                Log.w(TAG, "blocks 转换失败，降级为扁平解析: ${e.message}")
                parseFlat(parsed, baseUrl)
            }
        }
        return parseFlat(parsed, baseUrl)
    }

    /**
     * The when has no else branch, so it must cover every ContentBlock subtype; a new subtype
     * needs a branch here.
     */
    private fun ContentBlock.toBookElement(baseUrl: String): BookElement = when (this) {
        is ContentBlock.Text -> BookElement.Text(content, isBold)
        is ContentBlock.Image -> BookElement.Image(
            imageUrl = resolveImageUrl(url, baseUrl),
            widthRatio = widthRatio,
            aspectRatio = aspectRatio,
            preciseWidth = preciseWidth
        )
    }

    /** 无 blocks 时的回退：text 按换行拆行 + images 追加到末尾 */
    private fun parseFlat(parsed: ContentJson, baseUrl: String): List<BookElement> {
        val result = mutableListOf<BookElement>()
        // For example, " a\n\n b " yields Text("a") and Text("b") with the default bold flag.
        parsed.text
            .split("\n")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .forEach { result.add(BookElement.Text(it)) }
        // Images with a blank storedPath are skipped, and all images come after all text, so their
        // original position within the text is lost.
        parsed.images
            .filter { it.storedPath.isNotBlank() }
            .forEach { img ->
                val url = resolveImageUrl(img.storedPath, baseUrl)
                result.add(BookElement.Image(url, img.widthRatio, img.aspectRatio, img.preciseWidth))
            }
        return result
    }

    /**
     * HTML fallback 解析器。
     *
     * 按 <img> 标签切分 HTML：图片之间的文本拆成段落（<h1>-<h6> 标题加粗），
     * 图片只还原 src，不带尺寸信息。
     */
    fun parseHtmlFallback(html: String, baseUrl: String): List<BookElement> {
        if (html.isBlank()) return emptyList()
        val result = mutableListOf<BookElement>()
        // Only src values in single or double quotes are captured; an img tag without one is not
        // split on.
        val imagePattern = Regex("""<img[^>]+src\s*=\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE)
        var lastEnd = 0

        imagePattern.findAll(html).forEach { match ->
            val textBefore = html.substring(lastEnd, match.range.first)
            result.addAll(parseHtmlTextBlock(textBefore))
            val src = match.groupValues[1]
            result.add(
                BookElement.Image(
                    imageUrl = resolveImageUrl(src, baseUrl)
                )
            )
            // match.range.last is the closing quote of src, so the next text slice starts right
            // after that quote.
            lastEnd = match.range.last + 1
        }

        if (lastEnd < html.length) {
            val textAfter = html.substring(lastEnd)
            result.addAll(parseHtmlTextBlock(textAfter))
        }

        return result.filter { elem ->
            when (elem) {
                is BookElement.Text -> elem.content.isNotBlank()
                is BookElement.Image -> true
            }
        }
    }

    private fun parseHtmlTextBlock(html: String): List<BookElement.Text> {
        // br tags become newlines before tags are stripped, so they still split paragraphs in
        // splitIntoParagraphs.
        val cleaned = html.replace(Regex("""<br\s*/?>""", RegexOption.IGNORE_CASE), "\n")
        // Without DOT_MATCHES_ALL the dot stops at newlines, so a heading whose content spans a
        // line or a br is not matched and is kept as plain text.
        val h1Regex = Regex("""<h[1-6][^>]*>(.*?)</h[1-6]>""", RegexOption.IGNORE_CASE)
        val result = mutableListOf<BookElement.Text>()
        var cursor = 0

        // Text between the cursor and each heading is emitted as normal paragraphs, then the
        // heading itself as bold ones, keeping document order.
        h1Regex.findAll(cleaned).forEach { heading ->
            if (heading.range.first > cursor) {
                val beforeText = cleaned.substring(cursor, heading.range.first)
                splitIntoParagraphs(stripTags(beforeText), isBold = false, out = result)
            }
            splitIntoParagraphs(stripTags(heading.groupValues[1]), isBold = true, out = result)
            cursor = heading.range.last + 1
        }

        if (cursor < cleaned.length) {
            val tail = cleaned.substring(cursor)
            splitIntoParagraphs(stripTags(tail), isBold = false, out = result)
        }

        return result
    }

    private fun splitIntoParagraphs(
        text: String,
        isBold: Boolean,
        out: MutableList<BookElement.Text>
    ) {
        text.split("\n").map { it.trim() }.filter { it.isNotBlank() }
            .forEach { out.add(BookElement.Text(it, isBold)) }
    }

    /**
     * Tags are removed before entities are decoded, so an escaped "&lt;b&gt;" survives as literal
     * text and is not stripped as a tag.
     */
    private fun stripTags(html: String): String {
        // The "&amp;" replacement runs last so that "&amp;lt;" becomes the literal "&lt;" and not
        // "<".
        return html.replace(Regex("""<[^>]+>"""), "")
            .replace("&nbsp;", " ")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&amp;", "&")
            .trim()
    }

    private fun resolveImageUrl(path: String, baseUrl: String): String {
        return ImageUrlResolver.resolve(path, baseUrl)
    }
}
