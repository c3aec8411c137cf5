// Stand-in for the app's backend (the real backend can't be had on this machine): highlights
// (upsert by client uuid, last write wins, sync by updatedAt), saved sentence analyses, and
// sentence comments ("notes") with likes and replies.
package com.norbelix.reader.stubserver

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

private val STYLES = setOf("MARKER", "UNDERLINE", "SQUIGGLE", "SIDE_LINE", "HIGHLIGHTER")
private val COLORS = setOf("yellow", "green", "blue", "red", "purple")
private val HL_FIELDS = setOf("chapterIndex", "startOffsetInChapter", "endOffsetInChapter", "selectedText", "style", "color",
    "note", "coordSystem", "sourceFormat", "pageIndex", "quadRange")

internal fun StandInServer.noteRoutes() {
    put("api/highlights", Env.BR) { c ->
        val j = c.json; val u = c.me
        val bookId = j.needLong("bookId"); val uuid = j.need("clientUuid")
        j.int("chapterIndex") ?: bad("missing field 'chapterIndex'"); j.need("selectedText")
        if (j.need("style") !in STYLES) bad("unknown style")
        if (j.need("color") !in COLORS) bad("unknown color")
        val at = parseMs(j.str("updatedAt")) ?: now()
        val key = Triple(u.id, bookId, uuid)
        val h = st.highlights[key]
        if (h != null && h.updatedAt > at) return@put hlJson(h) // an older edit: the stored one wins
        val rec = h ?: Highlight(nextId(), u.id, bookId, uuid, now()).also { st.highlights[key] = it }
        rec.fields = JsonObject(j.filterKeys { it in HL_FIELDS }); rec.updatedAt = at; rec.deletedAt = null
        addItem(u.id, "highlight", "HIGHLIGHT", u.id, bookId, "BOOK", uuid)
        hlJson(rec)
    }
    delete("api/highlights/{}", Env.BR) { c ->
        val bookId = c.qLong("bookId") ?: bad("missing parameter 'bookId'")
        val h = st.highlights[Triple(c.me.id, bookId, c.p(0))]?.takeIf { it.deletedAt == null } ?: notFound("划线不存在")
        h.deletedAt = now(); h.updatedAt = now()
        addItem(c.me.id, "highlight", "HIGHLIGHT", c.me.id, bookId, "BOOK", h.clientUuid)
        Unit
    }
    get("api/highlights", Env.BR) { c ->
        val bookId = c.qLong("bookId") ?: bad("missing parameter 'bookId'")
        st.highlights.values.filter { it.userId == c.me.id && it.bookId == bookId && it.deletedAt == null }.map { hlJson(it) }
    }
    // toPull: what the client lacks or has older (deleted ones included so it soft-deletes them).
    post("api/highlights/sync", Env.BR) { c ->
        val bookId = c.json.needLong("bookId")
        val client = c.json.arr("clientEntries").map { it.jsonObject }.associate { it.need("clientUuid") to parseMs(it.str("updatedAt")) }
        val mine = st.highlights.values.filter { it.userId == c.me.id && it.bookId == bookId }
        obj("toPull" to mine.filter { h ->
            if (!client.containsKey(h.clientUuid)) h.deletedAt == null else client[h.clientUuid].let { it == null || h.updatedAt > it }
        }.map { hlJson(it) }, "removedClientIds" to mine.filter { it.deletedAt != null && client.containsKey(it.clientUuid) }.map { it.clientUuid })
    }

    get("api/sentence-analysis", Env.BR) { c ->
        val bookId = c.qLong("bookId") ?: bad("missing parameter 'bookId'"); val ch = c.q("chapterIndex")?.toIntOrNull() ?: bad("missing parameter 'chapterIndex'")
        st.analyses.filter { it.userId == c.me.id && it.bookId == bookId && it.chapterIndex == ch }.map { analysisJson(it) }
    }
    post("api/sentence-analysis", Env.BR) { c ->
        val j = c.json
        val bookId = j.needLong("bookId"); val ch = j.int("chapterIndex") ?: bad("missing field 'chapterIndex'")
        val para = j.int("paragraphIndex") ?: bad("missing field 'paragraphIndex'")
        val text = j.need("sentenceText"); val result = j.need("analysisResult")
        if (text.isBlank() || result.isBlank()) bad("sentenceText and analysisResult must not be blank")
        val a = st.analyses.firstOrNull { it.userId == c.me.id && it.bookId == bookId && it.chapterIndex == ch && it.paragraphIndex == para && it.sentenceText == text }
            ?.also { it.result = result; it.updatedAt = now() }
            ?: Analysis(nextId(), c.me.id, bookId, ch, para, text, result).also { st.analyses += it }
        analysisJson(a)
    }

    get("api/sentence-comment/my-notes", Env.BR) { c ->
        st.sComments.values.filter { it.userId == c.me.id }.sortedByDescending { it.id }.map { sc ->
            val b = bookInfo(sc.bookId)
            obj("id" to sc.id, "bookId" to sc.bookId, "chapterIndex" to sc.chapterIndex, "paragraphIndex" to sc.paragraphIndex,
                "sentenceText" to sc.sentenceText, "content" to sc.content, "likeCount" to sc.likes.size, "replyCount" to replies(sc.id).size,
                "createdAt" to iso(sc.createdAt), "bookTitle" to b?.get(0), "bookTitleZh" to b?.get(1), "bookAuthor" to b?.get(2), "bookCoverUrl" to b?.get(3))
        }
    }
    get("api/sentence-comment", Env.BR) { c ->
        val bookId = c.qLong("bookId") ?: bad("missing parameter 'bookId'"); val ch = c.q("chapterIndex")?.toIntOrNull() ?: bad("missing parameter 'chapterIndex'")
        st.sComments.values.filter { it.bookId == bookId && it.chapterIndex == ch && !blocked(c.me.id, it.userId) && !topicBlocked(c.me.id, "note_summary", it.id) }
            .map { scJson(it) }
    }
    post("api/sentence-comment", Env.BR) { c ->
        val j = c.json
        val content = j.need("content").trim()
        if (content.isEmpty() || content.length > 1000) bad("内容需为 1-1000 个字符")
        violates(content)
        val sc = SComment(nextId(), c.me.id, j.needLong("bookId"), j.int("chapterIndex") ?: bad("missing field 'chapterIndex'"),
            j.int("paragraphIndex") ?: bad("missing field 'paragraphIndex'"), j.need("sentenceText"), content)
        st.sComments[sc.id] = sc
        scJson(sc)
    }
    get("api/sentence-comment/{}", Env.BR) { c -> scJson(comment(c)) }
    delete("api/sentence-comment/{}", Env.BR) { c ->
        val sc = comment(c)
        if (sc.userId != c.me.id) forbidden("只能删除自己的笔记")
        st.sComments.remove(sc.id); st.sReplies.values.removeIf { it.commentId == sc.id }
        Unit
    }
    post("api/sentence-comment/{}/like", Env.BR) { c ->
        val sc = comment(c)
        if (sc.likes.add(c.me.id) && sc.userId != c.me.id) addItem(sc.userId, "notification", "LIKE", c.me.id, sc.id, "SENTENCE_COMMENT", sc.content.take(60))
        scJson(sc)
    }
    delete("api/sentence-comment/{}/like", Env.BR) { c -> val sc = comment(c); sc.likes.remove(c.me.id); scJson(sc) }
    post("api/sentence-comment/{}/reply", Env.BR) { c ->
        val sc = comment(c)
        if (blocked(c.me.id, sc.userId)) forbidden("无法回复该用户")
        val content = c.json.need("content").trim()
        if (content.isEmpty() || content.length > 1000) bad("内容需为 1-1000 个字符")
        violates(content)
        val r = SReply(nextId(), sc.id, c.me.id, content)
        st.sReplies[r.id] = r
        if (sc.userId != c.me.id) addItem(sc.userId, "notification", "COMMENT", c.me.id, sc.id, "SENTENCE_COMMENT", content.take(60))
        replyJson(r)
    }
    get("api/sentence-comment/{}/replies", Env.BR) { c -> replies(comment(c).id).filter { !blocked(c.me.id, it.userId) }.map { replyJson(it) } }
    delete("api/sentence-comment/reply/{}", Env.BR) { c ->
        val r = st.sReplies[c.pLong(0)] ?: notFound("回复不存在")
        if (r.userId != c.me.id && st.sComments[r.commentId]?.userId != c.me.id) forbidden("只能删除自己的回复")
        st.sReplies.remove(r.id)
        Unit
    }
}

internal fun StandInServer.topicBlocked(uid: Long?, type: String, id: Long) =
    uid != null && st.topicBlocks.any { it.userId == uid && it.topicType == type && (it.targetId == id || it.topicName == id.toString()) }

private fun StandInServer.comment(c: Call) = st.sComments[c.pLong(0)] ?: notFound("笔记不存在")
private fun StandInServer.replies(id: Long) = st.sReplies.values.filter { it.commentId == id }

private fun hlJson(h: Highlight) = JsonObject(h.fields + obj("id" to h.id, "userId" to h.userId, "bookId" to h.bookId, "clientUuid" to h.clientUuid,
    "createdAt" to h.createdAt.toString(), "updatedAt" to h.updatedAt.toString(), "deletedAt" to h.deletedAt?.toString()))

private fun analysisJson(a: Analysis) = obj("id" to a.id, "userId" to a.userId, "bookId" to a.bookId, "chapterIndex" to a.chapterIndex,
    "paragraphIndex" to a.paragraphIndex, "sentenceText" to a.sentenceText, "analysisResult" to a.result,
    "createdAt" to iso(a.createdAt), "updatedAt" to iso(a.updatedAt))

private fun StandInServer.scJson(sc: SComment): JsonObject {
    val u = st.users[sc.userId]
    return obj("id" to sc.id, "userId" to sc.userId, "bookId" to sc.bookId, "chapterIndex" to sc.chapterIndex, "paragraphIndex" to sc.paragraphIndex,
        "sentenceText" to sc.sentenceText, "content" to sc.content, "likeCount" to sc.likes.size, "replyCount" to replies(sc.id).size,
        "username" to u?.username, "avatar" to objUrl(u?.avatarKey), "createdAt" to iso(sc.createdAt), "updatedAt" to iso(sc.createdAt))
}

private fun StandInServer.replyJson(r: SReply): JsonObject {
    val u = st.users[r.userId]
    return obj("id" to r.id, "commentId" to r.commentId, "userId" to r.userId, "content" to r.content, "username" to u?.username,
        "avatar" to objUrl(u?.avatarKey), "createdAt" to iso(r.createdAt))
}
