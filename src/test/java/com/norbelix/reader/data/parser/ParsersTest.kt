/*
 * Checks the book import parsers on files the test builds itself: an EPUB packed as a zip in a
 * temporary folder, and Chinese text encoded as GBK. The EPUB test runs EpubParser end to end and
 * checks the metadata, chapter order and chapter titles. The two text tests pass the text decoded
 * by EncodingDetector to TxtChapterSplitter and check how its lines are cut into chapters.
 */
package com.norbelix.reader.data.parser

import com.norbelix.reader.data.model.BookElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The import parsers on an EPUB and a TXT that the test makes. */
@RunWith(RobolectricTestRunner::class)
class ParsersTest {
    /**
     * Gives each test a fresh temporary directory, removed afterwards, for the EPUB file and the
     * image output folder.
     */
    @get:Rule val tmp = TemporaryFolder()

    @Test fun epubChaptersFollowTheSpineWithTocTitles() {
        val epub = File(tmp.root, "book.epub")
        // The archive holds a mimetype entry, a container.xml pointing at OEBPS/content.opf, a
        // package whose spine lists c1 then c2 with the NCX as its table of contents, and two
        // XHTML chapters.
        ZipOutputStream(epub.outputStream()).use { z ->
            fun put(name: String, text: String) { z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()); z.closeEntry() }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>Tide Book</dc:title><dc:creator>A. Writer</dc:creator><dc:language>en</dc:language></metadata><manifest><item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="c2.xhtml" media-type="application/xhtml+xml"/></manifest><spine toc="ncx"><itemref idref="c1"/><itemref idref="c2"/></spine></package>""")
            put("OEBPS/toc.ncx", """<?xml version="1.0"?><ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1"><navMap><navPoint id="p1" playOrder="1"><navLabel><text>The Shore</text></navLabel><content src="c1.xhtml"/></navPoint><navPoint id="p2" playOrder="2"><navLabel><text>The Boat</text></navLabel><content src="c2.xhtml"/></navPoint></navMap></ncx>""")
            put("OEBPS/c1.xhtml", """<html><body><p>The tide came in slowly.</p><p>Gulls called.</p></body></html>""")
            put("OEBPS/c2.xhtml", """<html><body><p>A small boat waited.</p></body></html>""")
        }
        // The second argument is the folder the parser may write images to; this book has none.
        val result = EpubParser().parse(epub, File(tmp.root, "img"))
        assertEquals("Tide Book", result.metadata.title)
        // Titles come from the NCX navLabels, matched to chapters by their src, while the order
        // comes from the spine.
        assertEquals(listOf("The Shore", "The Boat"), result.chapters.map { it.title })
        // Only the last path segment is compared, so the check holds whether or not the hrefs keep
        // the OEBPS/ prefix.
        assertEquals(listOf("c1.xhtml", "c2.xhtml"), result.chapters.map { it.href.substringAfterLast('/') })
    }

    @Test fun gbkTxtIsDecodedAndSplitIntoChapters() {
        val body = "第一章 起点\n春天来了，河水慢慢流过村庄。\n\n第二章 远方\n他走向远方的山。\n"
        // The bytes are GBK rather than UTF-8, so the detector must report GBK and return the text
        // decoded with it.
        val decoded = EncodingDetector.detect(body.toByteArray(charset("GBK")))
        assertEquals("GBK", decoded.encoding)
        val chapters = TxtChapterSplitter.split(decoded.text)
        // Each line starting with 第…章 opens a chapter titled with that whole line; the blank line
        // between the two chapters adds no chapter.
        assertEquals(listOf("第一章 起点", "第二章 远方"), chapters.map { it.title })
        assertTrue(chapters[1].elements.any { it is BookElement.Text && it.content.contains("远方的山") })
    }

    @Test fun textBeforeTheFirstChapterTitleIsKeptAsAPreface() {
        // The first line comes before any chapter heading.
        val chapters = TxtChapterSplitter.split("序：写给读者的话。\n第一章 起点\n春天来了。\n第二章 远方\n他走向远方的山。")
        // That leading text becomes a chapter of its own, titled 前言 and placed first.
        assertEquals(listOf("前言", "第一章 起点", "第二章 远方"), chapters.map { it.title })
        assertTrue(chapters[0].elements.any { it is BookElement.Text && it.content.contains("写给读者的话") })
    }
}
