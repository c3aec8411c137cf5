/*
 * Turns EPUB table-of-contents bytes, either an NCX file or an XHTML nav document, into a TocTree
 * keyed by resolved file path. Each public parse method creates a fresh namespace-unaware pull
 * parser, runs a format-specific walker over the events and wraps the map it filled. The helper
 * readers advance that same parser and stop on the end tag of the element they consumed, so the
 * caller's next() resumes after it. Every target href is split at '#', and its file part is
 * URL-decoded, stripped of any query and resolved against the OPF directory before it becomes a
 * key.
 */
package com.norbelix.reader.data.parser

import android.util.Log
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URLDecoder
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Log tag for the warnings written when a parse falls back to an empty tree.
 */
private const val TAG = "TocParser"

/**
 * 基于 XmlPullParser（不启用命名空间）的 EPUB 目录文件解析器:
 *  - EPUB 2: toc.ncx (navPoint + navLabel + content)
 *  - EPUB 3: nav 文档中的目录 nav 段
 *
 * 输出 [TocTree] —— 键为相对 OPF 目录规范化后的 href，
 * 值为该文件内的目录条目列表（多个 navPoint/链接可能指向同一个文件）。
 *
 * 错误策略：XML 解析或读取异常都降级为空 tree。
 */
class TocParser {

    /**
     * Top-level navPoints get level 1, and readNavPoint deepens the level for nested ones. Only
     * XmlPullParserException and IOException become an empty tree; any other exception reaches the
     * caller.
     */
    fun parseNcx(ncxBytes: ByteArray, opfDir: String): TocTree = try {
        val raw = mutableMapOf<String, MutableList<TocEntry>>()
        val parser = newParser()
        parser.setInput(ByteArrayInputStream(ncxBytes), "UTF-8")
        walkNcx(parser, opfDir, raw, level = 1)
        TocTree(raw)
    } catch (e: XmlPullParserException) {
        Log.w(TAG, "NCX parse failed, falling back: ${e.message}")
        TocTree(emptyMap())
    } catch (e: IOException) {
        Log.w(TAG, "NCX read failed, falling back: ${e.message}")
        TocTree(emptyMap())
    }

    /**
     * Mirrors parseNcx, but entry levels come from the depth that walkNav tracks rather than from
     * a passed-in level.
     */
    fun parseNav(navBytes: ByteArray, opfDir: String): TocTree = try {
        val raw = mutableMapOf<String, MutableList<TocEntry>>()
        val parser = newParser()
        parser.setInput(ByteArrayInputStream(navBytes), "UTF-8")
        walkNav(parser, opfDir, raw)
        TocTree(raw)
    } catch (e: XmlPullParserException) {
        Log.w(TAG, "nav parse failed, falling back: ${e.message}")
        TocTree(emptyMap())
    } catch (e: IOException) {
        Log.w(TAG, "nav read failed, falling back: ${e.message}")
        TocTree(emptyMap())
    }

    private fun newParser(): XmlPullParser {
        val factory = XmlPullParserFactory.newInstance()
        // Without namespace processing, prefixed names such as ncx:navPoint arrive as written,
        // which is why every tag check keeps only the text after ':' and lowercases it.
        factory.isNamespaceAware = false
        return factory.newPullParser()
    }

    /**
     * NCX 解析：只查看 navPoint → content/@src + navLabel 文本，把多层 navPoint 展平但保留 level。
     */
    private fun walkNcx(
        parser: XmlPullParser,
        opfDir: String,
        out: MutableMap<String, MutableList<TocEntry>>,
        level: Int
    ) {
        // Starts from the current event rather than next(); readNavPoint consumes each navPoint
        // through its own end tag, so only top-level navPoints reach this loop.
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    val name = parser.name.substringAfter(':').lowercase()
                    if (name == "navpoint") {
                        readNavPoint(parser, opfDir, out, level)
                    }
                }
            }
            event = parser.next()
        }
    }

    private fun readNavPoint(
        parser: XmlPullParser,
        opfDir: String,
        out: MutableMap<String, MutableList<TocEntry>>,
        level: Int
    ) {
        var title: String? = null
        var src: String? = null
        // Moves past the navPoint start tag first, so the END_TAG check below matches only this
        // navPoint's close; a nested navPoint returns at its own close before this loop resumes.
        var event = parser.next()
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG || event == XmlPullParser.END_TAG) {
                val tag = parser.name?.substringAfter(':')?.lowercase() ?: ""
                if (event == XmlPullParser.END_TAG && tag == "navpoint") {
                    // A whitespace-only label was trimmed to an empty string at the navLabel step,
                    // so it becomes null here and the entry is dropped.
                    if (title.isNullOrEmpty()) title = null
                    val href = if (!src.isNullOrEmpty()) src else null
                    // The entry is written only at the end tag, so nested navPoints, handled by
                    // recursion, are appended before their parent: a level-1 chapter with a
                    // level-2 section in the same file yields [section, chapter]. A navPoint
                    // missing a label or src adds nothing but still returns here.
                    if (title != null && href != null) {
                        val (filePart, frag) = splitFragment(href)
                        val resolvedHref = normalizeHref(filePart, opfDir)
                        val list = out.getOrPut(resolvedHref) { mutableListOf() }
                        list.add(TocEntry(title, frag, level))
                    }
                    return
                }
                if (event == XmlPullParser.START_TAG) {
                    when (tag) {
                        "navlabel" -> {
                            // firstChildText consumes through the navLabel end tag; only the first
                            // non-empty label sets the title.
                            val text = firstChildText(parser, "navlabel")
                            if (text.isNotEmpty() && title == null) title = text.trim()
                        }
                        "content" -> {
                            // Each content element overwrites src, so when there are several, the
                            // last src wins.
                            for (i in 0 until parser.attributeCount) {
                                val an = parser.getAttributeName(i).lowercase()
                                if (an == "src") src = parser.getAttributeValue(i)
                            }
                        }
                        "navpoint" -> {
                            // 嵌套 navPoint 作为独立条目写入同一结果，层级 +1
                            readNavPoint(parser, opfDir, out, level + 1)
                        }
                    }
                }
            }
            event = parser.next()
        }
    }

    private fun walkNav(
        parser: XmlPullParser,
        opfDir: String,
        out: MutableMap<String, MutableList<TocEntry>>
    ) {
        // inTocNav marks that the walker is inside a matched nav. navDepth counts the nav elements
        // opened inside it, so only the close of the outermost one clears the flag. listDepth
        // supplies each entry's level.
        var event = parser.eventType
        var inTocNav = false
        var navDepth = 0
        var listDepth = 0
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    val tag = parser.name?.substringAfter(':')?.lowercase() ?: ""
                    when (tag) {
                        "nav" -> {
                            var typeAttr: String? = null
                            for (i in 0 until parser.attributeCount) {
                                val an = parser.getAttributeName(i).lowercase()
                                // Takes the first attribute whose name ends in "type", which
                                // matches a prefixed name such as epub:type because prefixes are
                                // kept.
                                if (an.endsWith("type")) {
                                    typeAttr = parser.getAttributeValue(i)
                                    break
                                }
                            }
                            if (typeAttr == null || typeAttr.contains("")) {
                                navDepth++
                                inTocNav = true
                            } else if (inTocNav) {
                                navDepth++
                            }
                        }
                        "" -> {
                            if (inTocNav) listDepth++
                        }
                        "" -> {
                            if (inTocNav && listDepth > 0) {
                                // Only the first href attribute is examined; an empty or
                                // fragment-only value leaves href null, so the link adds no entry.
                                var href: String? = null
                                for (i in 0 until parser.attributeCount) {
                                    val an = parser.getAttributeName(i).lowercase()
                                    if (an == "href") {
                                        val value = parser.getAttributeValue(i)
                                        if (value != null && value.isNotEmpty() && !value.startsWith("#")) {
                                            href = value
                                        }
                                        break
                                    }
                                }
                                // The text is read even when href is null. readElementText leaves
                                // the parser on the link's end tag, so the loop's next() moves
                                // past it without the END_TAG branch seeing it.
                                val text = readElementText(parser).trim()
                                if (href != null && text.isNotEmpty()) {
                                    val (filePart, frag) = splitFragment(href)
                                    val resolvedHref = normalizeHref(filePart, opfDir)
                                    val list = out.getOrPut(resolvedHref) { mutableListOf() }
                                    // The level is the current listDepth, floored at 1.
                                    list.add(TocEntry(text, frag, listDepth.coerceAtLeast(1)))
                                }
                            }
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    val tag = parser.name?.substringAfter(':')?.lowercase() ?: ""
                    when (tag) {
                        "nav" -> if (inTocNav) {
                            // When navDepth falls to zero or below, it is reset to 0 and the toc
                            // section ends.
                            navDepth--
                            if (navDepth <= 0) { inTocNav = false; navDepth = 0 }
                        }
                        "" -> if (inTocNav) listDepth = (listDepth - 1).coerceAtLeast(0)
                    }
                }
            }
            event = parser.next()
        }
    }

    private fun firstChildText(parser: XmlPullParser, parentName: String): String {
        val sb = StringBuilder()
        // Called while the parser is on the parent start tag. Returns the gathered text at the
        // first END_TAG whose local name equals parentName (already lowercased by the caller), or
        // whatever was collected if the document ends first.
        var event = parser.next()
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG &&
                (parser.name?.substringAfter(':')?.lowercase() ?: "") == parentName
            ) {
                return sb.toString()
            }
            when (event) {
                XmlPullParser.TEXT -> sb.append(parser.text)
                XmlPullParser.START_TAG -> {
                    val n = parser.name?.substringAfter(':')?.lowercase() ?: ""
                    // The listed children are read whole by readElementText; text inside any other
                    // child still arrives through the TEXT branch as the loop walks into it.
                    if (n == "text" || n == "span" || n == "" || n == "strong") {
                        sb.append(readElementText(parser))
                    }
                }
            }
            event = parser.next()
        }
        return sb.toString()
    }

    /**
     * Must be called while on a START_TAG. Nested elements recurse, so the first END_TAG this loop
     * meets is the element's own, and the parser is left on it. "Part <b>One</b>" gives "Part
     * One".
     */
    private fun readElementText(parser: XmlPullParser): String {
        val sb = StringBuilder()
        var event = parser.next()
        while (!(event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT)) {
            when (event) {
                XmlPullParser.TEXT -> sb.append(parser.text)
                XmlPullParser.START_TAG -> sb.append(readElementText(parser))
            }
            event = parser.next()
        }
        return sb.toString()
    }

    private fun splitFragment(href: String): Pair<String, String?> {
        // "c1.xhtml#s2" gives ("c1.xhtml", "#s2"), keeping the '#' in the fragment; "c1.xhtml"
        // gives ("c1.xhtml", null); "#s2" gives an empty file part.
        val hash = href.indexOf('#', startIndex = 0)
        return if (hash < 0) href to null else href.substring(0, hash) to href.substring(hash)
    }

    private fun normalizeHref(href: String, opfDir: String): String {
        return normalizeHrefInternal(href, opfDir)
    }

    internal fun normalizeHrefInternal(href: String, opfDir: String): String {
        // Percent escapes are decoded first, so "chap%2001.xhtml" becomes "chap 01.xhtml";
        // URLDecoder also turns '+' into a space. A malformed escape makes decode throw, and the
        // raw href is used instead.
        val decoded = try {
            URLDecoder.decode(href, "UTF-8")
        } catch (e: Exception) {
            href
        }
        // The query is cut after decoding, so an escaped %3F also starts a query.
        val withoutQuery = decoded.substringBefore('?')
        val cleaned = withoutQuery.trimStart(*charArrayOf())
        // A leading '/' is resolved against an empty base, so opfDir is ignored for such hrefs.
        if (withoutQuery.startsWith('/')) return resolvePath("", cleaned)
        return resolvePath(opfDir, cleaned)
    }

    private fun resolvePath(basePath: String, href: String): String {
        // An empty base leaves href as it is; otherwise the two are joined with a single '/'.
        val combined = if (basePath.isEmpty()) href else "$basePath/$href"
        val parts = combined.split(*charArrayOf())
        val out = mutableListOf<String>()
        // Each ".." drops the last kept segment and is ignored when none is left, so extra ".."
        // never climb above the root; "." and empty segments are skipped. Parts [OPS, .., text,
        // c1.xhtml] give "text/c1.xhtml".
        for (p in parts) {
            when (p) {
                ".." -> {
                    if (out.isNotEmpty()) out.removeAt(out.lastIndex)
                }
                ".", "" -> { /* skip */ }
                else -> out.add(p)
            }
        }
        return out.joinToString("/")
    }
}
