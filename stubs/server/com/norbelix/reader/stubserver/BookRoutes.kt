// Stand-in for the app's backend (the real backend can't be had on this machine): catalogue,
// covers, shelf, reading progress, cloud content upload/download by hash, and the object store
// ("OSS") that serves its own presigned upload URLs.
package com.norbelix.reader.stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.mockwebserver.MockResponse
import java.util.TreeMap

internal fun StandInServer.bookRoutes() {
    get("api/books2", Env.BR, Auth.NONE) { st.books.values.map { book2(it) } }
    get("api/books2/popular", Env.BR, Auth.NONE) { c ->
        st.books.values.sortedWith(compareByDescending<Book> { it.viewCount }.thenByDescending { it.rating })
            .take(c.qInt("limit", 200).coerceIn(1, 500)).map { book2(it) }
    }
    get("api/books2/{}", Env.BR, Auth.NONE) { c -> book2(catalogue(c.pLong(0))) }
    post("api/books2/sync", Env.BR, Auth.NONE) { c ->
        val cached = (c.json["cachedBookIds"] ?: bad("missing field 'cachedBookIds'")).jsonArray.mapNotNull { it.jsonPrimitive.longOrNull }.toSet()
        obj("removedIds" to cached.filter { it !in st.books }, "newBooks" to st.books.values.filter { it.id !in cached }.map { book2(it) })
    }
    post("api/books2/{}/view", Env.BR, Auth.NONE) { c -> catalogue(c.pLong(0)).viewCount++; Unit }
    get("api/books2/{}/cover", Env.RAW, Auth.NONE) { c -> bytesResponse(solidPng("book-" + catalogue(c.pLong(0)).id), "image/png") }
    get("api/books2/{}/chapters", Env.RAW, Auth.NONE) { c ->
        jsonResponse(200, catalogue(c.pLong(0)).chapters.mapIndexed { i, ch -> obj("toChapter" to i, "tocChapterName" to ch.first) })
    }
    get("api/books2/{}/chapters/{}/content", Env.RAW, Auth.NONE) { c ->
        val ch = catalogue(c.pLong(0)).chapters.getOrNull(c.p(1).toIntOrNull() ?: -1) ?: notFound("no such chapter")
        jsonResponse(200, obj("blocks" to listOf(obj("type" to "text", "content" to ch.first, "isBold" to true)) +
            ch.second.map { obj("type" to "text", "content" to it) }))
    }

    // Shelf: catalogue books and cloud-hosted books of a user.
    get("user/shelf", Env.AR, Auth.OPTIONAL) { c ->
        val uid = c.qLong("userId") ?: c.me.id
        st.shelf.filter { it.userId == uid }.mapNotNull { userBook(it) }
    }
    post("user/shelf/add", Env.AR) { c ->
        val u = c.self(c.json.long("userId"))
        val id = c.json.needLong("bookId")
        if (id !in st.books && id !in st.cloud) notFound("书籍不存在")
        addShelf(u.id, id)
    }
    delete("user/shelf/remove", Env.AR) { c ->
        val u = c.self(c.qLong("userId"))
        removeShelf(u.id, c.qLong("bookId") ?: bad("missing parameter 'bookId'"))
    }
    post("user/shelf/sync", Env.AR) { c ->
        val u = c.self(c.json.long("userId"))
        val cached = c.json.arr("cachedBookIds").mapNotNull { it.jsonPrimitive.longOrNull }.toSet()
        val mine = st.shelf.filter { it.userId == u.id }
        // Only ids this user once had and removed are reported; books the server never knew stay on the device.
        obj("newBooks" to mine.filter { it.bookId !in cached }.mapNotNull { shelfDetail(it) },
            "removedIds" to cached.filter { id -> st.shelfRemoved[u.id]?.contains(id) == true && mine.none { it.bookId == id } })
    }
    get("user/reading-progress", Env.BR) { c ->
        val u = c.self(c.qLong("userId"))
        val bookId = c.qLong("bookId") ?: bad("missing parameter 'bookId'")
        progressJson(st.progress[u.id to bookId], u.id, bookId)
    }
    put("user/reading-progress", Env.AR) { c ->
        val j = c.json
        val u = c.self(j.needLong("userId"))
        val bookId = j.needLong("bookId")
        val cfi = j.need("cfi")
        val progress = j.float("progress") ?: bad("missing field 'progress'")
        val duration = j.int("duration") ?: bad("missing field 'duration'")
        val p = st.progress.getOrPut(u.id to bookId) { Progress(nextId(), u.id, bookId) }
        // duration is the book's total seconds; the growth since the last upload is logged as reading time.
        val delta = duration - p.readDuration
        if (delta > 0) { st.readLog += ReadLog(u.id, now(), minOf(delta, 6 * 3600)); p.readDuration = duration }
        val at = j.long("lastReadAt") ?: now()
        if (p.lastReadAt == null || at >= p.lastReadAt!!) {
            p.cfi = cfi; p.progress = progress; p.chapterIndex = j.int("chapterIndex") ?: 0; p.pageIndex = j.int("pageIndex") ?: 0
            p.lastReadAt = at
            p.isFinished = p.isFinished || (if (progress > 1f) progress >= 99.9f else progress >= 0.999f)
        }
        Unit
    }
    delete("api/cloud-book/{}", Env.AR) { c ->
        val id = c.pLong(0)
        val cb = st.cloud[id] ?: notFound("云端书不存在")
        if (cb.ownerId != c.me.id && st.shelf.none { it.userId == c.me.id && it.bookId == id }) forbidden("not your book")
        removeShelf(c.me.id, id)
        if (st.shelf.none { it.bookId == id }) { st.cloud.remove(id); st.objects.keys.removeIf { it.startsWith("content/${cb.contentHash}/") } }
        Unit
    }

    // Cloud content, keyed by the sha256 of the source file (contentHash) and of the chapter JSON (jsonHash).
    post("api/content/upload-meta", Env.BR) { c ->
        val hash = c.json.need("contentHash").trim().lowercase()
        val jsonHash = c.json.need("jsonHash").trim().lowercase()
        val cb = st.cloud.values.firstOrNull { it.contentHash == hash && it.sourceKey != null }
        when {
            cb == null -> obj("exists" to false, "existsPartial" to false)
            cb.jsonHash == jsonHash && cb.totalChapters > 0 && cb.chapters.size == cb.totalChapters -> {
                addShelf(c.me.id, cb.id)
                obj("exists" to true, "cloudBookId" to cb.id, "existingContentHash" to hash, "existingJsonHash" to jsonHash)
            }
            else -> obj("exists" to false, "existsPartial" to true, "cloudBookId" to cb.id, "existingContentHash" to hash, "existingJsonHash" to cb.jsonHash)
        }
    }
    post("api/content/upload", Env.BR) { c ->
        val f = c.part("file")
        val hash = c.part("contentHash").text.trim().lowercase()
        val ext = c.part("ext").text.trim().lowercase()
        if (ext !in setOf("epub", "txt", "pdf")) bad("ext must be epub, txt or pdf")
        if (f.bytes.isEmpty()) bad("empty file")
        if (sha256(f.bytes) != hash) bad("contentHash does not match the uploaded file")
        val key = "content/$hash/source.$ext"
        st.objects[key] = Obj(f.bytes, f.contentType ?: "application/octet-stream")
        cloudFor(hash, c.me.id).apply { sourceKey = key; fileSize = f.bytes.size.toLong(); sourceFormat = ext }
        key
    }
    post("api/content/chapters", Env.BR) { c ->
        fun t(n: String) = c.part(n).text.trim()
        val hash = t("contentHash").lowercase(); val jsonHash = t("jsonHash").lowercase()
        val idx = t("chapterIndex").toIntOrNull() ?: bad("bad chapterIndex")
        val total = t("totalChapters").toIntOrNull() ?: bad("bad totalChapters")
        val content = c.part("contentJson").text
        runCatching { Json.parseToJsonElement(content).jsonObject }.getOrElse { bad("contentJson is not a JSON object") }
        if (idx !in 0 until total) bad("chapterIndex out of range")
        val pending = st.pendingChapters.getOrPut("$hash|$jsonHash") { TreeMap() }
        pending[idx] = content
        val cb = cloudFor(hash, c.me.id)
        if (t("isFinal") == "true") {
            if (pending.keys != (0 until total).toSet()) bad("chapters missing: ${(0 until total).filter { it !in pending }}")
            if (sha256(pending.values.joinToString("\n")) != jsonHash) bad("jsonHash does not match the uploaded chapters")
            cb.chapters = HashMap(pending); cb.jsonHash = jsonHash; cb.totalChapters = total
            c.parts["title"]?.text?.takeIf { it.isNotBlank() }?.let { cb.title = it }
            c.parts["author"]?.text?.let { cb.author = it }
            c.parts["sourceFormat"]?.text?.takeIf { it.isNotBlank() }?.let { cb.sourceFormat = it }
            c.parts["fileSize"]?.text?.toLongOrNull()?.let { cb.fileSize = it }
            c.parts["coverOssKey"]?.text?.trim()?.takeIf { it in st.objects }?.let { cb.coverKey = it }
            st.pendingChapters.remove("$hash|$jsonHash")
            addShelf(c.me.id, cb.id)
        }
        obj("ossKey" to "content/$hash/chapters/$idx.json", "cloudBookId" to cb.id)
    }
    post("api/content/cover", Env.BR) { c ->
        val f = c.part("file")
        val hash = c.part("contentHash").text.trim().lowercase()
        if (f.bytes.isEmpty()) bad("empty cover")
        val key = "content/$hash/cover.png"
        st.objects[key] = Obj(f.bytes, f.contentType ?: "image/png")
        st.cloud.values.firstOrNull { it.contentHash == hash }?.coverKey = key
        key
    }
    get("api/content/{}/toc", Env.BR) { c ->
        val cb = cloudByHash(c.p(0))
        obj("list" to cb.chapters.toSortedMap().map { (i, s) -> obj("chapterIndex" to i, "title" to chapterTitle(s, i)) })
    }
    get("api/content/{}/chapters/{}", Env.RAW) { c ->
        val s = cloudByHash(c.p(0)).chapters[c.p(1).toIntOrNull() ?: -1] ?: notFound("no such chapter")
        MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(s)
    }
    get("api/content/{}/source", Env.BR) { c -> objUrl(cloudByHash(c.p(0)).sourceKey ?: notFound("source file not uploaded")) }

    // Object store: PUT needs a valid, unexpired signature from putUrl(); GET is public.
    put("oss/**", Env.RAW, Auth.NONE) { c ->
        val key = c.p(0)
        val exp = c.qLong("expires") ?: forbidden("unsigned upload")
        if (exp < now()) forbidden("upload URL expired")
        if (c.q("signature") != sign(key, exp)) forbidden("bad signature")
        if (c.bytes.isEmpty()) bad("empty body")
        st.objects[key] = Obj(c.bytes, c.req.getHeader("Content-Type") ?: "application/octet-stream")
        jsonResponse(200, obj("code" to 200, "message" to "stored", "key" to key))
    }
    get("oss/**", Env.RAW, Auth.NONE) { c -> st.objects[c.p(0)]?.let { bytesResponse(it.bytes, it.contentType) } ?: notFound("no such object") }
}

internal fun StandInServer.catalogue(id: Long): Book = st.books[id] ?: notFound("书籍不存在")

internal fun StandInServer.cloudFor(hash: String, uid: Long): CloudBook =
    st.cloud.values.firstOrNull { it.contentHash == hash } ?: CloudBook(cloudIds.incrementAndGet(), hash, uid).also { st.cloud[it.id] = it }

internal fun StandInServer.cloudByHash(hash: String): CloudBook =
    st.cloud.values.firstOrNull { it.contentHash == hash.lowercase() } ?: notFound("no cloud book with this contentHash")

internal fun StandInServer.addShelf(uid: Long, bookId: Long) {
    if (st.shelf.none { it.userId == uid && it.bookId == bookId }) st.shelf += ShelfEntry(nextId(), uid, bookId)
    st.shelfRemoved[uid]?.remove(bookId)
}

internal fun StandInServer.removeShelf(uid: Long, bookId: Long) {
    if (!st.shelf.removeIf { it.userId == uid && it.bookId == bookId }) notFound("书架上没有这本书")
    st.shelfRemoved.getOrPut(uid) { HashSet() } += bookId
}

/** Title of a chapter: its first text block or line, else "Chapter n". */
internal fun chapterTitle(contentJson: String, i: Int): String {
    val o = runCatching { Json.parseToJsonElement(contentJson).jsonObject }.getOrNull()
    val first = o?.arr("blocks")?.map { it.jsonObject }?.firstOrNull { it.str("type") == "text" }?.str("content")
        ?: o?.str("text")?.lines()?.firstOrNull { it.isNotBlank() }
    return first?.trim()?.takeIf { it.isNotEmpty() && it.length <= 80 } ?: "Chapter ${i + 1}"
}

internal fun StandInServer.book2(b: Book) = obj(
    "id" to b.id, "title" to b.title, "author" to b.author, "description" to b.description,
    "coverUrl" to "$base/api/books2/${b.id}/cover", "language" to "en", "categoryCode" to b.categoryCode,
    "difficultyLevel" to b.difficultyLevel, "tags" to listOfNotNull(b.tags, b.lexile?.let { "${it}L" }).joinToString(","),
    "rating" to b.rating, "ratingCount" to b.ratingCount, "viewCount" to b.viewCount, "publisher" to b.publisher,
    "publishDate" to b.publishDate, "totalPages" to b.chapters.size, "titleZh" to b.titleZh, "descriptionZh" to b.descriptionZh,
)

/** Title, Chinese title, author and cover URL of any book id (catalogue, cloud or PDF). */
internal fun StandInServer.bookInfo(id: Long?): List<String?>? {
    id ?: return null
    st.books[id]?.let { return listOf(it.title, it.titleZh, it.author, "$base/api/books2/$id/cover") }
    st.cloud[id]?.let { return listOf(it.title, null, it.author, objUrl(it.coverKey)) }
    st.pdfs[id]?.let { return listOf(it.title, null, it.author, "$base/api/v1/pdf/book/$id/page/0?dpi=48") }
    return null
}

private fun StandInServer.progressFields(p: Progress?) = arrayOf(
    "progress" to (p?.progress ?: 0f), "lastReadAt" to iso(p?.lastReadAt), "currentCfi" to p?.cfi,
    "readDuration" to (p?.readDuration ?: 0), "isFinished" to (p?.isFinished ?: false),
)

internal fun StandInServer.progressJson(p: Progress?, uid: Long, bookId: Long) = obj(
    "id" to p?.id, "userId" to uid, "bookId" to bookId, "chapterIndex" to (p?.chapterIndex ?: 0), "pageIndex" to (p?.pageIndex ?: 0),
    "currentCfi" to p?.cfi, "progress" to (p?.progress ?: 0f), "readDuration" to (p?.readDuration ?: 0),
    "isFinished" to (p?.isFinished ?: false), "lastReadAt" to p?.lastReadAt?.toString(),
)

/** The app's UserBook (GET /user/shelf). */
internal fun StandInServer.userBook(e: ShelfEntry): JsonObject? {
    val p = st.progress[e.userId to e.bookId]
    st.books[e.bookId]?.let { b ->
        return obj("id" to e.id, "bookId" to b.id, "title" to b.title, "author" to (b.author ?: ""), *progressFields(p),
            "addedAt" to iso(e.addedAt), "coverUrl" to "$base/api/books2/${b.id}/cover", "bookTitle" to b.title,
            "bookTitleZh" to b.titleZh, "bookDescriptionZh" to b.descriptionZh, "totalChapters" to b.chapters.size)
    }
    val cb = st.cloud[e.bookId] ?: return null
    return obj("id" to e.id, "bookId" to cb.id, "title" to cb.title, "author" to cb.author, *progressFields(p),
        "addedAt" to iso(e.addedAt), "coverUrl" to objUrl(cb.coverKey), "bookTitle" to cb.title, "isLocalBook" to true,
        "totalChapters" to cb.totalChapters, "cloudCoverUrl" to objUrl(cb.coverKey))
}

/** The app's UserShelfBookDetail (POST /user/shelf/sync). */
internal fun StandInServer.shelfDetail(e: ShelfEntry): JsonObject? {
    val p = st.progress[e.userId to e.bookId]
    val common = arrayOf("userId" to e.userId, "bookId" to e.bookId, *progressFields(p), "addedAt" to iso(e.addedAt))
    st.books[e.bookId]?.let { b ->
        return obj(*common, "title" to b.title, "author" to (b.author ?: ""), "coverUrl" to "$base/api/books2/${b.id}/cover",
            "bookTitleZh" to b.titleZh, "descriptionZh" to b.descriptionZh, "totalChapters" to b.chapters.size)
    }
    val cb = st.cloud[e.bookId]?.takeIf { it.totalChapters > 0 } ?: return null
    return obj(*common, "title" to cb.title, "author" to cb.author, "coverUrl" to objUrl(cb.coverKey), "contentHash" to cb.contentHash,
        "cloudBookId" to cb.id, "sourceFormat" to cb.sourceFormat, "jsonHash" to cb.jsonHash, "coverOssKey" to cb.coverKey,
        "totalChapters" to cb.totalChapters, "fileSize" to cb.fileSize)
}
