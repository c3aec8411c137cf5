/*
 * Turns an EPUB file into metadata, an ordered list of chapters made of BookElement lists, image
 * files on disk and an optional cover file. parse first loads every ZIP entry into memory, then
 * takes the OPF path from container.xml. parseOpf fills the manifest (id to href), the spine
 * (linear idrefs), the metadata and the NCX or nav ids, and resolveTocTree builds a TocTree from
 * them. Images are copied into imageDir before the chapters are parsed, because resolveImageFile
 * looks them up while HtmlBlockExtractor processes each spine document. Every lookup into the
 * entry map goes through resolveHref, so entry names must match its normalized form exactly.
 */
package com.norbelix.reader.data.parser

import android.util.Log
import android.util.Xml
import com.norbelix.reader.data.model.BookElement
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream
import org.xmlpull.v1.XmlPullParser

private const val TAG = "EpubParser"

class EpubParser {

    /**
     * Throws EpubParseException when the file is missing, empty, a PDF, an unreadable ZIP, has no
     * OPF, has an empty spine or yields no chapters. After each chapter is added, onProgress
     * receives the one-based count of spine positions handled so far and the spine size.
     */
    fun parse(
        epubFile: File,
        imageDir: File,
        onProgress: (pct: Int, total: Int) -> Unit = { _, _ -> }
    ): EpubParseResult {
        if (!epubFile.exists()) {
            throw EpubParseException("文件不存在: ${epubFile.absolutePath}")
        }
        if (epubFile.length() == 0L) {
            throw EpubParseException("文件为空")
        }

        // 检测 PDF 魔数
        if (isPdfFile(epubFile)) {
            throw EpubParseException("这是 PDF 文件，请使用 PDF 导入入口")
        }

        imageDir.mkdirs()

        // 1. 读取并缓存 ZIP 内所有文件，同时解析 container.xml → OPF 路径
        val entries = mutableMapOf<String, ByteArray>()
        var opfPath = ""

        try {
            // The whole archive is held in memory. Keys are raw entry names and are
            // case-sensitive, while container.xml is matched case-insensitively. A repeated name
            // overwrites the earlier bytes, and the last container.xml read sets opfPath.
            ZipInputStream(epubFile.inputStream().buffered()).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    val name = entry.name
                    if (!entry.isDirectory) {
                        val data = readEntry(zis)
                        if (name.equals("META-INF/container.xml", ignoreCase = true)) {
                            opfPath = parseContainerXml(data)
                        }
                        entries[name] = data
                    }
                    entry = zis.nextEntry
                }
            }
        } catch (e: IOException) {
            // Only IOException is wrapped here; any other exception from the stream propagates
            // unchanged.
            throw EpubParseException("ZIP 文件损坏或格式无效", e)
        }

        // 2. 定位 OPF 文件
        if (opfPath.isEmpty()) {
            throw EpubParseException("无法找到 OPF 文件（META-INF/container.xml 缺失或无效）")
        }
        // The OPF path is used as written in container.xml, without resolveHref, so it must equal
        // an entry name exactly.
        val opfBytes = entries[opfPath]
            ?: throw EpubParseException("OPF 文件不存在: $opfPath")
        // For example, "OEBPS/content.opf" gives "OEBPS", and a root-level "content.opf" gives "".
        val opfDir = opfPath.substringBeforeLast('/', "")

        // 3. 解析 OPF → manifest + spine + metadata + nav ref
        val manifest = mutableMapOf<String, String>()
        val spine = mutableListOf<String>()
        val defaultMetadata = EpubMetadata(title = "Unknown", author = "Unknown Author", language = "en")
        var metadata = defaultMetadata
        val refs = OpfRefs()

        // parseOpf keeps each default for any field whose element is missing or blank.
        metadata = parseOpf(opfBytes, manifest, spine, metadata, refs)
        if (spine.isEmpty()) {
            throw EpubParseException("EPUB spine 为空，无法确定章节顺序")
        }

        // 4. 解析目录树 (NCX / EPUB 3 Nav)
        val tocTree = resolveTocTree(refs.ncxId, refs.navId, manifest, opfDir, entries)

        // 5. 提取图片文件到 imageDir，构建 href → File 映射
        val imageExts = setOf(".jpg", ".jpeg", ".png", ".gif", ".svg", ".webp")
        // Images are chosen by a case-insensitive href extension, not by media type.
        val imageHrefToRaw = manifest.filter { (_, href) ->
            imageExts.any { href.endsWith(it, ignoreCase = true) }
        }
        val imageFileMap = mutableMapOf<String, File>() // manifest href → File & resolved path → File

        imageHrefToRaw.forEach { (_, href) ->
            val resolvedPath = resolveHref(opfDir, href)
            val rawBytes = entries[resolvedPath] ?: return@forEach
            // The path is flattened into one file name, so "OEBPS/images/a.png" becomes
            // "OEBPS_images_a.png", and an existing file with that name is overwritten.
            val targetFile = File(imageDir, resolvedPath.replace('/', '_'))
            targetFile.outputStream().use { it.write(rawBytes) }
            // Both keys point to the same file, so a chapter src matches whether it uses the
            // manifest form or the normalized form.
            imageFileMap[href] = targetFile  // original href
            imageFileMap[resolvedPath] = targetFile  // resolved path
        }

        // 6. 提取封面
        val coverData = EpubCoverExtractor.extract(opfBytes, entries, opfDir, spine, manifest)
        // The timestamp in the name means each parse writes a new cover file instead of reusing an
        // earlier one.
        val coverFile = coverData?.let { cd ->
            val coverTemp = File(imageDir, "cover_${System.currentTimeMillis()}.img")
            coverTemp.outputStream().use { it.write(cd) }
            coverTemp
        }

        // 7. 遍历 spine → 解析每个章节
        val total = spine.size
        val chapters = mutableListOf<EpubChapter>()

        // A spine idref missing from the manifest, or whose file is missing from the archive, is
        // skipped without a progress call. index stays the spine position, so chapter indices can
        // have gaps.
        spine.forEachIndexed { index, idref ->
            val href = manifest[idref] ?: return@forEachIndexed
            val contentBytes = entries[resolveHref(opfDir, href)] ?: return@forEachIndexed
            // The chapter's own directory is passed as the base, so relative image src values
            // resolve against the chapter file rather than the OPF.
            val elements = parseChapterContent(contentBytes, imageFileMap, resolveHref(opfDir, href).substringBeforeLast('/', ""))

            // 查 TOC 匹配
            val chapterHrefForMatch = resolveHref(opfDir, href)
            val tocEntries = tocTree.titlesFor(chapterHrefForMatch)
            // The last TOC entry that points at this file supplies the title. With no TOC at all,
            // a numbered placeholder is used. If a TOC exists but does not reference this file,
            // the title is null, and in both cases the level is 1.
            val (chapterTitle, chapterLevel, chapterAnchor) = when {
                tocEntries.isNotEmpty() -> {
                    val last = tocEntries.last()
                    Triple(last.title, last.level, last.anchor)
                }
                tocTree.isEmpty -> Triple(placeholderTitle(index, metadata.language), 1, null)
                else -> Triple(null, 1, null)
            }

            chapters.add(
                EpubChapter(
                    index = index,
                    title = chapterTitle,
                    href = href,
                    elements = elements,
                    level = chapterLevel,
                    tocAnchor = chapterAnchor,
                )
            )

            onProgress(index + 1, total)
        }

        if (chapters.isEmpty()) {
            throw EpubParseException("未找到可解析的章节内容")
        }

        return EpubParseResult(metadata, chapters, coverFile, imageDir)
    }

    /**
     * ZipInputStream returns -1 at the end of the current entry, so this reads exactly one entry
     * using an 8 KiB buffer.
     */
    private fun readEntry(zis: ZipInputStream): ByteArray {
        val baos = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        var len: Int
        while (true) {
            len = zis.read(buf)
            if (len == -1) break
            baos.write(buf, 0, len)
        }
        return baos.toByteArray()
    }

    /**
     * A single read may return fewer than 5 bytes, and that counts as not PDF. An IOException also
     * yields false, which leaves the ZIP step to report the error.
     */
    private fun isPdfFile(file: File): Boolean {
        return try {
            file.inputStream().use { input ->
                val header = ByteArray(5)
                val bytesRead = input.read(header)
                if (bytesRead >= 5) {
                    String(header, 0, 5, Charsets.US_ASCII) == "%PDF-"
                } else false
            }
        } catch (e: IOException) {
            false
        }
    }

    // ––– XML 解析 –––

    private fun parseContainerXml(bytes: ByteArray): String {
        // Namespace processing stays off, so the tag must appear unprefixed. The first rootfile
        // that has a full-path attribute wins, and "" is returned when there is none, which parse
        // treats as a missing OPF.
        val parser = Xml.newPullParser().apply {
            setInput(ByteArrayInputStream(bytes), "UTF-8")
        }
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.name == "rootfile") {
                for (i in 0 until parser.attributeCount) {
                    if (parser.getAttributeName(i) == "full-path") {
                        return parser.getAttributeValue(i)
                    }
                }
            }
            event = parser.next()
        }
        return ""
    }

    /**
     * One streaming pass uses section flags. Because namespaces are processed, parser.name is the
     * local name, so dc:title matches "title". For title and creator, each later non-empty
     * occurrence replaces the earlier value.
     */
    private fun parseOpf(
        bytes: ByteArray,
        manifest: MutableMap<String, String>,
        spine: MutableList<String>,
        defaultMetadata: EpubMetadata,
        refs: OpfRefs
    ): EpubMetadata {
        var title = defaultMetadata.title
        var author = defaultMetadata.author
        var language = defaultMetadata.language

        val parser = Xml.newPullParser().apply {
            setInput(ByteArrayInputStream(bytes), "UTF-8")
            setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        }
        var inMetadata = false
        var inManifest = false
        var inSpine = false
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    val name = parser.name
                    when {
                        name == "metadata" -> inMetadata = true
                        name == "manifest" -> inManifest = true
                        name == "spine" -> {
                            inSpine = true
                            for (i in 0 until parser.attributeCount) {
                                if (parser.getAttributeName(i) == "toc") {
                                    val tocId = parser.getAttributeValue(i)
                                    // An empty toc attribute is stored as null, so no NCX lookup
                                    // is attempted.
                                    refs.ncxId = tocId?.takeIf { it.isNotEmpty() }
                                }
                            }
                        }
                        inMetadata -> when (name) {
                            "title" -> { val t = parser.nextText().trim(); title = t.ifEmpty { title } }
                            "creator" -> { val a = parser.nextText().trim(); author = a.ifEmpty { author } }
                            "language" -> { val l = parser.nextText().trim(); if (l.isNotEmpty()) language = l }
                        }
                        // Items without an id or href are not recorded. The properties list is
                        // split on spaces, so "nav scripted" is detected, and only the first nav
                        // item is kept.
                        inManifest && name == "item" -> {
                            var id = ""
                            var href = ""
                            var props = ""
                            for (i in 0 until parser.attributeCount) {
                                when (parser.getAttributeName(i)) {
                                    "id" -> id = parser.getAttributeValue(i)
                                    "href" -> href = parser.getAttributeValue(i)
                                    "properties" -> props = parser.getAttributeValue(i)
                                }
                            }
                            if (id.isNotEmpty() && href.isNotEmpty()) {
                                manifest[id] = href
                            }
                            // EPUB 3: nav 属性标识导航文档
                            if (props.split(' ').any { it.equals("nav", ignoreCase = true) }
                                && refs.navId == null) {
                                refs.navId = id
                            }
                        }
                        inSpine && !inManifest && name == "itemref" -> {
                            var idref = ""
                            var linear = true
                            for (i in 0 until parser.attributeCount) {
                                when (parser.getAttributeName(i)) {
                                    "idref" -> idref = parser.getAttributeValue(i)
                                    "linear" -> {
                                        val v = parser.getAttributeValue(i)
                                        // Only the exact value "no" excludes an item. An absent
                                        // attribute or any other value keeps it, and duplicate
                                        // idrefs are added again.
                                        linear = v != "no"
                                    }
                                }
                            }
                            if (idref.isNotEmpty() && linear) spine.add(idref)
                        }
                    }
                }
                // Closing a section clears its flag, so later tags with the same local name
                // outside it are ignored.
                XmlPullParser.END_TAG -> when (parser.name) {
                    "metadata" -> inMetadata = false
                    "manifest" -> inManifest = false
                    "spine" -> inSpine = false
                }
            }
            event = parser.next()
        }
        return EpubMetadata(title, author, language)
    }

    // ––– TOC 解析 –––

    /**
     * NCX / EPUB 3 Nav parsing implemented in TocParser.
     * Tries toc.ncx (toc attribute) first, then EPUB 3 nav document (properties="nav"),
     * then empty-tree fallback.
     */
    private fun resolveTocTree(
        ncxId: String?,
        navId: String?,
        manifest: Map<String, String>,
        opfDir: String,
        entries: Map<String, ByteArray>
    ): TocTree {
        val tocParser = TocParser()
        // Try toc.ncx first
        if (ncxId != null) {
            // The manifest href is normalized against the OPF directory and must then match an
            // entry key exactly.
            val ncxPath = manifest[ncxId]?.let { href -> resolveHref(opfDir, href) }
            val ncxBytes = ncxPath?.let { entries[it] }
            if (ncxBytes != null) {
                val tree = tocParser.parseNcx(ncxBytes, opfDir)
                // An NCX that parses to an empty tree falls through to the nav document instead of
                // being returned.
                if (!tree.isEmpty) return tree
            }
        }
        // Fall back to EPUB 3 nav document
        if (navId != null) {
            val navPath = manifest[navId]?.let { href -> resolveHref(opfDir, href) }
            val navBytes = navPath?.let { entries[it] }
            if (navBytes != null) {
                val tree = tocParser.parseNav(navBytes, opfDir)
                if (!tree.isEmpty) return tree
            }
        }
        // Fallback: empty tree → "Chapter N" placeholders
        return TocTree(emptyMap())
    }

    /**
     * Segments are normalized without regard to the file system. For example, "OEBPS" with
     * "../images/a.png" gives "images/a.png", and "OEBPS" with "./text/c1.xhtml" gives
     * "OEBPS/text/c1.xhtml". A ".." at the root is dropped, as are leading slashes and empty
     * segments.
     */
    private fun resolveHref(basePath: String, href: String): String {
        val combined = if (basePath.isNotEmpty()) "$basePath/$href" else href
        // Normalize "." / ".." / empty segments
        return combined.split("/").fold(mutableListOf<String>()) { acc, seg ->
            when (seg) {
                ".." -> { if (acc.isNotEmpty()) acc.removeAt(acc.lastIndex); acc }
                "." -> acc
                "" -> acc
                else -> { acc.add(seg); acc }
            }
        }.joinToString("/")
    }

    /**
     * parseOpf fills this mutable holder, and parse reads it to choose the TOC source.
     */
    private class OpfRefs {
        var ncxId: String? = null
        var navId: String? = null
    }

    private fun placeholderTitle(index: Int, language: String): String {
        // For example, index 0 with language "zh-CN" gives "第 1 节", while "en" gives "Chapter 1".
        val n = index + 1
        return if (language.startsWith("zh", ignoreCase = true)) "第 $n 节" else "Chapter $n"
    }

    // ––– XHTML 内容解析 → List<BookElement> –––

    private fun parseChapterContent(
        bytes: ByteArray,
        imageFileMap: Map<String, File>,
        opfDir: String
    ): List<BookElement> {
        // The fixed page width is passed to the extractor, together with callbacks that map an
        // image src to an extracted file and read that file's dimensions.
        return HtmlBlockExtractor.extract(
            bytes = bytes,
            pageContentWidthPx = EpubParser.PAGE_CONTENT_WIDTH_PX,
            imageResolver = { src -> resolveImageFile(src, imageFileMap, opfDir) },
            dimensionReader = { file -> ImageDimensionReader.read(file) },
        )
    }
    
    /**
     * Expects the parser to sit on a START_TAG. It concatenates all descendant text, and each
     * nested call consumes its own END_TAG, so the loop stops at this element's end.
     */
    private fun readElementText(parser: XmlPullParser): String {
        val sb = StringBuilder()
        var event = parser.next()
        while (event != XmlPullParser.END_TAG) {
            when (event) {
                XmlPullParser.TEXT -> sb.append(parser.text)
                XmlPullParser.START_TAG -> sb.append(readElementText(parser))
            }
            event = parser.next()
        }
        return sb.toString()
    }

    /**
     * Three lookups are tried in order: the raw src, then the src resolved against the chapter
     * directory, then a bare file-name match. For example, "../images/a.png" in "OEBPS/text"
     * resolves to "OEBPS/images/a.png". The file-name fallback returns the first match in map
     * order, so two images with the same name can be confused.
     */
    private fun resolveImageFile(
        src: String,
        imageFileMap: Map<String, File>,
        opfDir: String
    ): File? {
        // Try direct match
        imageFileMap[src]?.let { return it }
        // Try resolved path
        val resolved = resolveHref(opfDir, src)
        imageFileMap[resolved]?.let { return it }
        // Try plain filename
        val fileName = File(src).name
        // Search by filename fallback
        imageFileMap.entries.forEach { (key, file) ->
            if (File(key).name == fileName) return file
        }
        Log.w(TAG, "Image not found: $src")
        return null
    }

    companion object {
        /**
         * This width in pixels is handed to HtmlBlockExtractor for every chapter.
         */
        private const val PAGE_CONTENT_WIDTH_PX = 1080
    }
}
