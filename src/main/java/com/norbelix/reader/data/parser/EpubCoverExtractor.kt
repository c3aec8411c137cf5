/*
 * Picks an EPUB cover image by running a fixed series of lookups over the parsed OPF package
 * document and returning the first image bytes found in the in-memory map of zip entries. Each
 * stage turns an href into a zip path with resolveHref, relative to the OPF directory, or relative
 * to a page's own directory for images inside XHTML pages. The later stages open an XHTML page,
 * take its first img or SVG image reference, and look that up. The only state shared between
 * stages is coverPageFromItem, which stage two sets and stage four reads.
 */
package com.norbelix.reader.data.parser

import java.io.ByteArrayInputStream
import org.jsoup.Jsoup
import org.jsoup.parser.Parser

/**
 * EPUB 封面提取器：多层策略，逐级降级。
 *
 * 策略顺序：
 *   1. item[properties~=cover-image]
 *   2. meta[name=cover] + manifest 查找（EPUB2 标准）
 *   3. guide reference[type=cover]
 *   4. meta[name=cover] 指向的非图片页面中的第一张图片
 *   5. spine 首页 XHTML 第一张图片
 *
 * 所有层级命中后通过 [entries] 查文件。
 */
internal object EpubCoverExtractor {

    /**
     * @param opfBytes  OPF 包文档原始字节
     * @param entries   全部 zip 条目
     * @param opfDir    OPF 所在目录
     * @param spine     spine idref 列表
     * @param manifest  id -> href 映射
     * @return 封面原始字节，未找到返回 null
     */
    fun extract(
        opfBytes: ByteArray,
        entries: Map<String, ByteArray>,
        opfDir: String,
        spine: List<String>,
        manifest: Map<String, String>
    ): ByteArray? {
        // The XML parser keeps element and attribute names as written, and an empty base URI
        // leaves hrefs unresolved, so all path handling happens in resolveHref.
        val doc = Jsoup.parse(ByteArrayInputStream(opfBytes), "UTF-8", "", Parser.xmlParser())

        // ---- 第 1 级：properties~=cover-image ----
        doc.select("item[properties~=cover-image]").forEach { item ->
            val mt = item.attr("media-type")
            // Items flagged as cover-image but not declared as images are skipped, and the next
            // flagged item is tried.
            if (mt.startsWith("image/", ignoreCase = true)) {
                val href = item.attr("href")
                if (href.isNotEmpty()) {
                    resolveAndLookup(href, opfDir, entries)?.let { return it }
                }
            }
        }

        // ---- 第 2 级：meta[name=cover] + manifest 查找（EPUB2 标准）----
        val coverHref = doc.selectFirst("meta[name=cover]")
            ?.attr("content")?.takeIf { it.isNotEmpty() }

        // 封面条目不是图片时，记下其页面地址，供第 4 级使用
        var coverPageFromItem: String? = null
        if (coverHref != null) {
            // The meta content is used as a manifest item id. A non-image item, such as a cover
            // page, is saved instead of returned, so the guide reference in stage three is tried
            // before it.
            doc.selectFirst("item[id=$coverHref]")?.let { item ->
                val mt = item.attr("media-type")
                val href = item.attr("href")
                if (mt.startsWith("image/", ignoreCase = true) && href.isNotEmpty()) {
                    resolveAndLookup(href, opfDir, entries)?.let { return it }
                } else {
                    coverPageFromItem = href.takeIf { it.isNotEmpty() }
                }
            }
        }

        // ---- 第 3 级：guide reference[type=cover] ----
        doc.selectFirst("guide reference[type=cover]")
            ?.attr("href")?.takeIf { it.isNotEmpty() }?.let { coverPageHref ->
                extractImgFromXhtml(coverPageHref, opfDir, entries)?.let { return it }
            }

        // ---- 第 4 级：封面条目页面中的第一张图片 ----
        coverPageFromItem?.let { href ->
            extractImgFromXhtml(href, opfDir, entries)?.let { return it }
        }

        // ---- 第 5 级：spine 首页 XHTML 第一张图片 ----
        if (spine.isNotEmpty()) {
            // Only the first spine idref is tried; if the manifest has no href for it, this stage
            // does nothing.
            manifest[spine[0]]?.let { firstPageHref ->
                extractImgFromXhtml(firstPageHref, opfDir, entries)?.let { return it }
            }
        }

        return null
    }

    // ---- XHTML 内图片提取 ----

    /**
     * 从 XHTML 文件中提取第一张图片
     * 支持 <img src=...> 和 <image href=...> / <image xlink:href=...>
     */
    private fun extractImgFromXhtml(
        xhtmlHref: String,
        opfDir: String,
        entries: Map<String, ByteArray>
    ): ByteArray? {
        val xhtmlPath = resolveHref(opfDir, xhtmlHref)
        val xhtmlBytes = entries[xhtmlPath] ?: return null
        // A page at the archive root yields an empty directory, so its image paths resolve from
        // the root.
        val xhtmlDir = xhtmlPath.substringBeforeLast('/', "")

        val doc = Jsoup.parse(ByteArrayInputStream(xhtmlBytes), "UTF-8", "", Parser.xmlParser())

        // <img src=...>
        var imgHref: String? = doc.selectFirst("img")
            ?.attr("src")?.takeIf { it.isNotEmpty() }

        // SVG <image xlink:href=...>
        if (imgHref == null) {
            val svgImage = doc.selectFirst("image")
            // Plain href is tried before xlink:href on the same first image element.
            imgHref = svgImage?.attr("href")?.takeIf { it.isNotEmpty() }
                ?: svgImage?.attr("xlink:href")?.takeIf { it.isNotEmpty() }
        }

        // Only the first img, or else the first image, is examined; a missing or external
        // reference ends the search for this page.
        if (imgHref == null) return null

        // 跳过外链图片（http/https），避免误判
        if (imgHref.startsWith("http://", ignoreCase = true) ||
            imgHref.startsWith("https://", ignoreCase = true)
        ) return null

        return resolveAndLookup(imgHref, xhtmlDir, entries)
    }

    // ---- 路径工具 ----

    private fun resolveAndLookup(
        href: String,
        baseDir: String,
        entries: Map<String, ByteArray>
    ): ByteArray? {
        val resolved = resolveHref(baseDir, href)
        return entries[resolved]
    }

    /**
     * 将相对路径拼合到基目录上，处理 `.` 和 `..`
     */
    internal fun resolveHref(basePath: String, href: String): String {
        // For example, base "OEBPS/Text" with "../Images/c.jpg" gives the parts OEBPS, Text, ..,
        // Images, c.jpg. The ".." pops Text, so the result is "OEBPS/Images/c.jpg".
        val full = if (basePath.isNotEmpty()) "$basePath/$href" else href
        val parts = full.split('/')
        val stack = ArrayList<String>()
        for (part in parts) {
            // Empty parts are skipped, so leading and doubled slashes vanish, and a ".." on an
            // empty stack is ignored instead of escaping the root.
            when (part) {
                ".." -> if (stack.isNotEmpty()) stack.removeAt(stack.lastIndex)
                ".", "" -> {}
                else -> stack.add(part)
            }
        }
        return stack.joinToString("/")
    }
}
