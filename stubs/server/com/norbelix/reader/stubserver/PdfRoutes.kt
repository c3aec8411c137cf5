// Stand-in for the app's backend (the real backend can't be had on this machine): PDF upload,
// a background "reflow" task that really extracts each page's text (and images) with Apache
// PDFBox, one chapter per page, plus page metadata, text layers, search and page rendering.
package com.norbelix.reader.stubserver

import kotlinx.serialization.json.JsonArray
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.pdfbox.text.TextPosition
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

internal fun StandInServer.pdfRoutes() {
    post("api/pdf/upload", Env.BR) { c ->
        val f = c.part("file")
        if (!f.bytes.copyOfRange(0, minOf(1024, f.bytes.size)).decodeToString().contains("%PDF-")) bad("not a PDF file")
        val id = pdfIds.incrementAndGet()
        val key = "pdf/$id/source.pdf"
        st.objects[key] = Obj(f.bytes, "application/pdf")
        val title = c.q("title") ?: f.filename?.substringBeforeLast('.')?.takeIf { it.isNotBlank() } ?: "PDF $id"
        val book = PdfBook(id, c.me.id, title, sha256(f.bytes), key)
        val task = PdfTask(token("task_").take(29), id)
        st.pdfs[id] = book; st.pdfTasks[task.id] = task
        worker.execute { reflow(book, task, f.bytes) }
        obj("bookId" to id, "taskId" to task.id)
    }
    get("api/pdf/task/{}", Env.BR) { c ->
        val t = st.pdfTasks[c.p(0)] ?: notFound("no such task")
        val b = st.pdfs[t.bookId]
        if (b != null && b.ownerId != c.me.id) forbidden("not your task")
        obj("taskId" to t.id, "status" to t.status, "progress" to t.progress, "errorMessage" to t.error, "bookId" to t.bookId, "contentHash" to b?.contentHash)
    }
    get("api/pdf/book/{}", Env.BR) { c ->
        val b = myPdf(c)
        obj("bookId" to b.id, "title" to b.title, "author" to b.author, "totalPages" to b.pages.size, "outlineJson" to b.outlineJson, "coverUrl" to pageUrl(b.id, 0, 48))
    }
    get("api/pdf/book/{}/pages", Env.BR) { c ->
        val b = myPdf(c); val n = b.pages.size
        val from = (c.q("from")?.toIntOrNull() ?: 0).coerceIn(0, n)
        val to = (c.q("to")?.toIntOrNull() ?: n).coerceIn(from, n)
        b.pages.subList(from, to).map { p ->
            obj("pageIndex" to p.index, "pageWidthPt" to p.w, "pageHeightPt" to p.h, "imageUrlThumb" to pageUrl(b.id, p.index, 36),
                "imageUrlStandard" to pageUrl(b.id, p.index, 96), "imageUrlRetina" to pageUrl(b.id, p.index, 192),
                "textLayer" to p.textLayer, "isScanned" to p.scanned)
        }
    }
    get("api/pdf/book/{}/search", Env.BR) { c ->
        val b = myPdf(c); val q = c.needQ("q").trim().ifEmpty { bad("q must not be blank") }
        val from = c.q("from")?.toIntOrNull() ?: 0; val to = c.q("to")?.toIntOrNull() ?: b.pages.size
        // Hits are found in the extracted text (for the snippet); charIndex is the same hit's index in the text layer.
        val rx = Regex(q.trim().split(Regex("\\s+")).joinToString("\\s*") { Regex.escape(it) }, RegexOption.IGNORE_CASE)
        b.pages.filter { it.index in from until to }.flatMap { p ->
            val owner = ArrayList<Int>()
            val layer = buildString { p.glyphs.forEachIndexed { k, g -> append(g); repeat(g.length) { owner += k } } }
            val layerHits = rx.findAll(layer).map { owner[it.range.first] }.toList()
            rx.findAll(p.text).mapIndexed { n, m ->
                val s = m.range.first
                obj("pageIndex" to p.index, "charIndex" to (layerHits.getOrNull(n) ?: 0),
                    "snippet" to p.text.substring(maxOf(0, s - 30), minOf(p.text.length, m.range.last + 31)).replace(Regex("\\s+"), " ").trim())
            }.toList()
        }.take(200)
    }
    delete("api/pdf/book/{}", Env.BR) { c -> deletePdf(myPdf(c)) }
    delete("api/pdf-reflow/book/{}", Env.BR) { c -> deletePdf(myPdf(c)) }
    get("api/pdf-reflow/book/{}/meta", Env.BR) { c -> val b = myPdf(c); obj("bookId" to b.id, "title" to b.title, "coverUrl" to pageUrl(b.id, 0, 48)) }
    get("api/pdf-reflow/book/{}/chapters", Env.BR) { c ->
        val b = readyPdf(c)
        obj("bookId" to b.id, "chapters" to b.chapters.map {
            obj("chapterIndex" to it.index, "title" to it.title, "startPage" to it.page, "endPage" to it.page, "wordCount" to it.wordCount)
        })
    }
    get("api/pdf-reflow/book/{}/chapters/{}", Env.BR) { c ->
        val b = readyPdf(c)
        val ch = b.chapters.getOrNull(c.p(1).toIntOrNull() ?: -1) ?: notFound("no such chapter")
        obj("bookId" to b.id, "chapterIndex" to ch.index, "title" to ch.title, "chapterLevel" to 1, "contentJson" to ch.contentJson,
            "images" to ch.images.map { obj("imageId" to it.id, "width" to it.width, "height" to it.height, "mimeType" to "image/png") })
    }
    get("api/pdf-reflow/book/{}/images/{}/url", Env.BR) { c ->
        val b = readyPdf(c)
        if ("pdf/${b.id}/images/${c.p(1)}.png" !in st.objects) notFound("no such image")
        obj("imageId" to c.p(1), "url" to "$base/api/v1/pdf/book/${b.id}/image/${c.p(1)}", "expiresAt" to now() + 10 * 60_000)
    }
    // Fetched by the app with a plain client (no token), like object-store URLs.
    get("api/v1/pdf/book/{}/image/{}", Env.RAW, Auth.NONE) { c ->
        val o = st.objects["pdf/${c.p(0)}/images/${c.p(1).removeSuffix(".png")}.png"] ?: notFound("no such image")
        bytesResponse(o.bytes, o.contentType)
    }
    get("api/v1/pdf/book/{}/page/{}", Env.RAW, Auth.NONE) { c ->
        val b = st.pdfs[c.pLong(0)] ?: notFound("no such book")
        val page = c.p(1).toIntOrNull()?.takeIf { it in 0 until maxOf(1, b.pages.size) } ?: notFound("no such page")
        val dpi = c.qInt("dpi", 96).coerceIn(18, 200)
        val key = "pdf/${b.id}/pages/$page-$dpi.png"
        val o = st.objects.getOrPut(key) {
            val png = runCatching {
                Loader.loadPDF(st.objects[b.sourceKey]!!.bytes).use { doc -> png(PDFRenderer(doc).renderImageWithDPI(page, dpi.toFloat())) }
            }.getOrElse { solidPng("pdf-${b.id}-$page") }
            Obj(png, "image/png")
        }
        bytesResponse(o.bytes, o.contentType)
    }
}

private fun StandInServer.myPdf(c: Call): PdfBook = st.pdfs[c.pLong(0)]?.takeIf { it.ownerId == c.me.id } ?: notFound("PDF 不存在")

private fun StandInServer.readyPdf(c: Call): PdfBook = myPdf(c).also { b ->
    val t = st.pdfTasks.values.firstOrNull { it.bookId == b.id }
    if (t != null && t.status != "DONE") throw ApiError(409, "PDF is still being processed (${t.status})")
}

private fun StandInServer.deletePdf(b: PdfBook) {
    st.pdfs.remove(b.id)
    st.pdfTasks.values.removeIf { it.bookId == b.id }
    st.objects.keys.removeIf { it.startsWith("pdf/${b.id}/") }
}

private fun StandInServer.pageUrl(id: Long, page: Int, dpi: Int) = "$base/api/v1/pdf/book/$id/page/$page?dpi=$dpi"

private fun png(img: BufferedImage): ByteArray = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()

/** Collects the positioned characters of the page range it is run on. */
private class PageStripper(page: Int) : PDFTextStripper() {
    val chars = ArrayList<TextPosition>()
    init { startPage = page + 1; endPage = page + 1; sortByPosition = true; paragraphEnd = "\n\n"; lineSeparator = "\n" }
    override fun writeString(text: String, textPositions: MutableList<TextPosition>) {
        chars.addAll(textPositions); super.writeString(text, textPositions)
    }
}

/** The reflow task: runs on the worker thread, publishes results under the lock. */
private fun StandInServer.reflow(book: PdfBook, task: PdfTask, bytes: ByteArray) {
    try {
        task.status = "RUNNING"
        val pages = ArrayList<PdfPage>(); val chapters = ArrayList<PdfChapter>(); val images = HashMap<String, Obj>()
        var author: String? = null
        Loader.loadPDF(bytes).use { doc: PDDocument ->
            val n = doc.numberOfPages
            if (n == 0) error("the PDF has no pages")
            author = doc.documentInformation?.author?.takeIf { it.isNotBlank() }
            for (i in 0 until n) {
                val page = doc.getPage(i); val box = page.cropBox
                val stripper = PageStripper(i)
                val text = stripper.getText(doc)
                val layer = JsonArray(stripper.chars.mapIndexed { k, t ->
                    obj("charIndex" to k, "char" to t.unicode, "x" to t.xDirAdj, "y" to t.yDirAdj - t.heightDir,
                        "w" to t.widthDirAdj, "h" to t.heightDir, "fontSizeInPt" to t.fontSizeInPt)
                })
                val paragraphs = text.replace(Regex("-\\n(?=[a-z])"), "").split(Regex("\\n\\s*\\n"))
                    .map { it.lines().joinToString(" ") { l -> l.trim() }.trim() }.filter { it.isNotEmpty() }
                val pageImgs = ArrayList<PdfImage>()
                fun addImage(id: String, img: BufferedImage) {
                    images[id] = Obj(png(img), "image/png"); pageImgs += PdfImage(id, img.width, img.height)
                }
                runCatching {
                    var k = 0
                    for (name in page.resources?.xObjectNames ?: emptyList()) {
                        val x = page.resources.getXObject(name) as? PDImageXObject ?: continue
                        if (x.width < 16 || x.height < 16 || k >= 10) continue
                        addImage("p${i + 1}-${++k}", x.image)
                    }
                }
                if (paragraphs.isEmpty() && pageImgs.isEmpty()) runCatching { addImage("p${i + 1}-scan", PDFRenderer(doc).renderImageWithDPI(i, 100f)) }
                val firstLine = text.lines().firstOrNull { it.isNotBlank() }?.trim()
                val title = firstLine?.takeIf { it.length <= 60 } ?: "Page ${i + 1}"
                val blocks = listOf(obj("type" to "text", "content" to title, "isBold" to true)) +
                    paragraphs.let { if (it.firstOrNull() == title) it.drop(1) else it }.map { obj("type" to "text", "content" to it) } +
                    pageImgs.map { im ->
                        obj("type" to "image", "url" to "assets://pdf-reflow/${im.id}.png", "widthRatio" to minOf(1f, im.width / box.width),
                            "aspectRatio" to im.width.toFloat() / im.height)
                    }
                pages += PdfPage(i, box.width, box.height, text, stripper.chars.map { it.unicode }, layer.toString(), stripper.chars.isEmpty())
                chapters += PdfChapter(i, title, i, words(text).size, obj("blocks" to blocks).toString(), pageImgs)
                task.progress = minOf(99, (i + 1) * 100 / n)
            }
        }
        synchronized(lock) {
            book.author = author; book.pages = pages; book.chapters = chapters
            if (st.pdfs.containsKey(book.id)) images.forEach { (id, o) -> st.objects["pdf/${book.id}/images/$id.png"] = o }
        }
        task.progress = 100; task.status = "DONE"
    } catch (e: Throwable) {
        task.error = "PDF 解析失败: ${e.message ?: e.javaClass.simpleName}"; task.status = "ERROR"
        log("reflow of PDF ${book.id} failed: $e")
    }
}
