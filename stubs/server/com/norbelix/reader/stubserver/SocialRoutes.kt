// Stand-in for the app's backend (the real backend can't be had on this machine): posts with
// cursor paging, comments with replies, likes, image upload URLs, follows, reports, user blocks,
// topic blocks and feedback. Likes, comments and follows notify through the message centre.
package com.norbelix.reader.stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private val TARGET_TYPES = setOf("POST", "POST_COMMENT", "SENTENCE_COMMENT", "SENTENCE_COMMENT_REPLY", "USER")
private val REPORT_TYPES = setOf("SPAM", "PORNOGRAPHY", "FRAUD", "PRIVACY", "ILLEGAL")

internal fun StandInServer.socialRoutes() {
    get("posts/feed", Env.CP) { c ->
        val u = c.self(c.qLong("userId"))
        val following = st.follows.filter { it.first == u.id }.map { it.second }.toSet() + u.id
        page(c, st.posts.values.filter { it.authorId in following })
    }
    get("posts", Env.CP, Auth.OPTIONAL) { c ->
        val uid = c.qLong("userId") ?: bad("missing parameter 'userId'")
        page(c, st.posts.values.filter { it.authorId == uid })
    }
    get("posts/book/{}", Env.CP, Auth.OPTIONAL) { c -> val id = c.pLong(0); page(c, st.posts.values.filter { it.bookId == id }) }
    get("posts/all", Env.CP, Auth.OPTIONAL) { c -> page(c, st.posts.values.toList()) }
    get("posts/my-reviews", Env.BR) { c ->
        val u = c.self(c.qLong("userId"))
        st.posts.values.filter { it.authorId == u.id && it.bookId != null }.sortedByDescending { it.id }
            .take(c.qInt("limit", 50).coerceIn(1, 200)).map { postJson(it) }
    }
    post("posts/create", Env.AR) { c ->
        val j = c.json; val u = c.self(j.needLong("userId"))
        val content = postText(j)
        val bookId = j.long("bookId")?.also { if (bookInfo(it) == null) notFound("书籍不存在") }
        val p = Post(nextId(), u.id, content, bookId, images(j, u.id, "posts"))
        st.posts[p.id] = p
        postJson(p)
    }
    get("posts/{}", Env.AR, Auth.OPTIONAL) { c -> postJson(st.posts[c.pLong(0)] ?: notFound("动态不存在")) }
    put("posts/{}", Env.AR) { c ->
        val p = ownPost(c); val j = c.json
        c.self(j.long("userId"))
        p.content = postText(j)
        p.bookId = j.long("bookId")?.also { if (bookInfo(it) == null) notFound("书籍不存在") }
        if (j.containsKey("imageKeys") || j.containsKey("images")) p.images = images(j, c.me.id, "posts")
        p.updatedAt = now()
        postJson(p)
    }
    delete("posts/{}", Env.AR) { c ->
        c.self(c.qLong("userId"))
        val p = ownPost(c)
        st.posts.remove(p.id); st.pComments.values.removeIf { it.postId == p.id }
        Unit
    }
    get("posts/{}/comments", Env.BR, Auth.OPTIONAL) { c ->
        val p = st.posts[c.pLong(0)] ?: notFound("动态不存在")
        val tops = st.pComments.values.filter { it.postId == p.id && it.parentId == null && !blocked(c.user?.id, it.userId) }
        val off = c.qInt("offset", 0).coerceAtLeast(0); val lim = c.qInt("limit", 20).coerceIn(1, 100)
        obj("comments" to tops.drop(off).take(lim).map { commentJson(it, c.user?.id) }, "total" to tops.size, "hasMore" to (off + lim < tops.size))
    }
    post("posts/{}/comments", Env.BR) { c ->
        val j = c.json; val u = c.self(j.needLong("userId"))
        val p = st.posts[c.pLong(0)] ?: notFound("动态不存在")
        if (j.long("postId")?.let { it != p.id } == true) bad("postId does not match the path")
        if (blocked(u.id, p.authorId)) forbidden("无法评论该用户的动态")
        val imgs = images(j, u.id, "comments")
        val content = j.need("content").trim()
        if ((content.isEmpty() && imgs.isEmpty()) || content.length > 1000) bad("评论需为 1-1000 个字符")
        violates(content)
        val parent = j.long("parentId")?.let { id -> st.pComments[id]?.takeIf { it.postId == p.id } ?: notFound("回复的评论不存在") }
        val cm = PComment(nextId(), p.id, u.id, parent?.let { it.parentId ?: it.id }, content, imgs)
        st.pComments[cm.id] = cm
        val thumb = p.images.firstOrNull()?.let { img(it) }
        if (p.authorId != u.id) addItem(p.authorId, "notification", "COMMENT", u.id, p.id, "POST", content.take(60), thumb)
        if (parent != null && parent.userId != u.id && parent.userId != p.authorId) addItem(parent.userId, "notification", "COMMENT", u.id, p.id, "POST_COMMENT", content.take(60), thumb)
        commentJson(cm, u.id, replies = false)
    }
    delete("posts/{}/comments/{}", Env.AR) { c ->
        val u = c.self(c.qLong("userId"))
        val cm = st.pComments[c.pLong(1)]?.takeIf { it.postId == c.pLong(0) } ?: notFound("评论不存在")
        if (cm.userId != u.id && st.posts[cm.postId]?.authorId != u.id) forbidden("只能删除自己的评论")
        st.pComments.values.removeIf { it.id == cm.id || it.parentId == cm.id }
        Unit
    }
    get("posts/comment/image/upload-urls", Env.BR) { c -> presigned("comments", c.self(c.qLong("userId")).id, c.qInt("count", 1)) }
    get("posts/image/upload-urls", Env.BR) { c -> presigned("posts", c.self(c.qLong("userId")).id, c.qInt("count", 1)) }
    get("api/feedback/image/upload-urls", Env.BR) { c -> presigned("feedback", c.self(c.qLong("userId")).id, c.qInt("count", 1)) }
    post("posts/{}/like", Env.AR) { c ->
        val u = c.self(c.json.long("userId"))
        val p = st.posts[c.pLong(0)] ?: notFound("动态不存在")
        val liked = setLike(u.id, p.id, u.id !in p.likes)
        obj("liked" to liked, "postId" to p.id)
    }
    get("posts/{}/liked", Env.AR) { c ->
        val u = c.self(c.qLong("userId"))
        obj("liked" to (u.id in (st.posts[c.pLong(0)] ?: notFound("动态不存在")).likes))
    }

    post("relations/follow", Env.BR) { c ->
        follow(c.self(c.qLong("followerId") ?: bad("missing parameter 'followerId'")).id, c.qLong("followingId") ?: bad("missing parameter 'followingId'"))
        "关注成功"
    }
    post("relations/unfollow", Env.BR) { c ->
        val u = c.self(c.qLong("followerId") ?: bad("missing parameter 'followerId'"))
        if (!st.follows.remove(u.id to (c.qLong("followingId") ?: bad("missing parameter 'followingId'")))) bad("尚未关注该用户")
        "已取消关注"
    }
    get("relations/status", Env.BR) { c ->
        val me = c.self(c.qLong("currentUserId")).id
        val t = c.qLong("targetUserId") ?: bad("missing parameter 'targetUserId'")
        val a = st.follows.contains(me to t); val b = st.follows.contains(t to me)
        obj("targetUserId" to t, "isFollowing" to a, "isFollowed" to b, "isMutual" to (a && b), "followStatus" to relation(me, t))
    }

    post("api/report", Env.BR) { c ->
        val j = c.json
        if (j.need("targetType") !in TARGET_TYPES) bad("unknown targetType")
        if (j.need("reportType") !in REPORT_TYPES) bad("unknown reportType")
        j.needLong("targetId")
        if (j.needLong("targetUserId") == c.me.id) bad("不能举报自己")
        st.reports += JsonObject(j + obj("reporterId" to c.me.id, "createdAt" to iso(now())))
        "举报已提交"
    }
    post("api/report/block", Env.BR) { c ->
        val t = c.json.needLong("targetUserId")
        if (t == c.me.id) bad("不能拉黑自己")
        user(t) ?: notFound("用户不存在")
        st.blocks += c.me.id to t
        st.follows.remove(c.me.id to t); st.follows.remove(t to c.me.id)
        "已拉黑"
    }
    delete("api/report/block/{}", Env.BR) { c -> if (!st.blocks.remove(c.me.id to c.pLong(0))) notFound("未拉黑该用户"); "已取消拉黑" }
    get("api/report/block/list", Env.BR) { c ->
        st.blocks.filter { it.first == c.me.id }.mapNotNull { st.users[it.second] }
            .map { obj("userId" to it.id, "nickname" to it.username, "avatarUrl" to objUrl(it.avatarKey)) }
    }
    get("api/report/block/status/{}", Env.BR) { c ->
        val t = c.pLong(0)
        obj("iBlockedThem" to st.blocks.contains(c.me.id to t), "theyBlockedMe" to st.blocks.contains(t to c.me.id))
    }

    get("api/topic-block/list", Env.BR) { c ->
        val type = c.q("topicType")
        st.topicBlocks.filter { it.userId == c.me.id && (type == null || it.topicType == type) }.map {
            obj("id" to it.id, "topicName" to it.topicName, "topicType" to it.topicType, "postId" to it.targetId.takeIf { _ -> it.topicType == "post" },
                "noteSummaryId" to it.targetId.takeIf { _ -> it.topicType == "note_summary" }, "createdAt" to iso(it.createdAt))
        }
    }
    // Body: TopicBlockRequest (missing from the app): topicId (or topicName), topicType, targetId.
    post("api/topic-block", Env.BR) { c ->
        val j = c.json
        val name = (j.str("topicId") ?: j.str("topicName") ?: bad("missing field 'topicId'")).trim()
        val type = j.need("topicType").trim()
        if (name.isEmpty() || type.isEmpty()) bad("topicId and topicType must not be blank")
        if (st.topicBlocks.none { it.userId == c.me.id && it.topicName == name && it.topicType == type })
            st.topicBlocks += TopicBlock(nextId(), c.me.id, name, type, j.long("targetId") ?: name.toLongOrNull())
        "已屏蔽"
    }
    delete("api/topic-block/{}", Env.BR) { c ->
        val type = c.needQ("topicType")
        if (!st.topicBlocks.removeIf { it.userId == c.me.id && it.topicName == c.p(0) && it.topicType == type }) notFound("未屏蔽该话题")
        "已取消屏蔽"
    }
    post("api/feedback", Env.BR) { c ->
        val content = c.json.need("content").trim()
        if (content.isEmpty() || content.length > 2000) bad("反馈内容需为 1-2000 个字符")
        st.feedback += obj("userId" to c.me.id, "content" to content, "images" to images(c.json, c.me.id, "feedback"), "createdAt" to iso(now()))
        "感谢你的反馈"
    }
}

private fun StandInServer.postText(j: JsonObject): String {
    val content = j.need("content").trim()
    if (content.isEmpty() || content.length > 2000) bad("内容需为 1-2000 个字符")
    violates(content)
    return content
}

private fun StandInServer.ownPost(c: Call): Post {
    val p = st.posts[c.pLong(0)] ?: notFound("动态不存在")
    if (p.authorId != c.me.id) forbidden("只能修改自己的动态")
    return p
}

/** Uploaded object keys (must be the caller's and already PUT) plus plain http(s) image URLs; at most 9. */
private fun StandInServer.images(j: JsonObject, uid: Long, prefix: String): List<String> {
    val keys = j.strList("imageKeys")
    keys.forEach {
        if (!it.startsWith("$prefix/$uid/")) forbidden("image key does not belong to you: $it")
        if (it !in st.objects) bad("image not uploaded: $it")
    }
    return (keys + j.strList("images").filter { it.startsWith("http://") || it.startsWith("https://") }).distinct().take(9)
}

private fun StandInServer.img(keyOrUrl: String) = if (keyOrUrl.startsWith("http")) keyOrUrl else objUrl(keyOrUrl)!!

/** Newest first, cursor = id of the last post of the previous page, hiding blocked users and blocked topics. */
private fun StandInServer.page(c: Call, posts: Collection<Post>): JsonObject {
    val lim = c.qInt("limit", 20).coerceIn(1, 100); val cursor = c.qLong("cursor"); val viewer = c.user?.id
    val rest = posts.filter { (cursor == null || it.id < cursor) && !blocked(viewer, it.authorId) && !topicBlocked(viewer, "post", it.id) }
        .sortedByDescending { it.id }
    val items = rest.take(lim)
    return obj("posts" to items.map { postJson(it) }, "hasMore" to (rest.size > lim), "nextCursor" to if (rest.size > lim) items.last().id else null, "limit" to lim)
}

internal fun StandInServer.postJson(p: Post): JsonObject {
    val a = st.users[p.authorId]; val b = bookInfo(p.bookId)
    return obj("id" to p.id, "authorId" to p.authorId, "content" to p.content, "imageUrls" to p.images.map { img(it) }, "bookId" to p.bookId,
        "likesCount" to p.likes.size, "commentsCount" to st.pComments.values.count { it.postId == p.id }, "sharesCount" to 0,
        "createdAt" to iso(p.createdAt), "updatedAt" to iso(p.updatedAt), "username" to a?.username, "avatar" to objUrl(a?.avatarKey),
        "bio" to a?.bio, "bookTitle" to b?.get(0), "bookCover" to b?.get(3), "bookAuthor" to b?.get(2))
}

private fun StandInServer.commentJson(cm: PComment, viewer: Long?, replies: Boolean = true): JsonObject {
    val u = st.users[cm.userId]
    return obj("id" to cm.id, "postId" to cm.postId, "userId" to cm.userId, "parentId" to cm.parentId, "content" to cm.content,
        "imageUrls" to cm.images.takeIf { it.isNotEmpty() }?.let { l -> JsonArray(l.map { JsonPrimitive(img(it)) }).toString() },
        "likesCount" to 0, "createdAt" to iso(cm.createdAt), "updatedAt" to iso(cm.createdAt), "username" to u?.username,
        "avatar" to objUrl(u?.avatarKey), "bio" to u?.bio,
        "replies" to if (replies) st.pComments.values.filter { it.parentId == cm.id && !blocked(viewer, it.userId) }.map { commentJson(it, viewer, false) } else null)
}

internal fun StandInServer.setLike(uid: Long, postId: Long, like: Boolean): Boolean {
    val p = st.posts[postId] ?: notFound("动态不存在")
    user(uid) ?: notFound("用户不存在")
    if (!like) p.likes.remove(uid)
    else if (p.likes.add(uid) && p.authorId != uid)
        addItem(p.authorId, "notification", "LIKE", uid, p.id, "POST", p.content.take(60), p.images.firstOrNull()?.let { img(it) })
    return like
}

internal fun StandInServer.follow(from: Long, to: Long) {
    if (from == to) bad("不能关注自己")
    user(to) ?: notFound("用户不存在")
    if (blocked(from, to)) forbidden("无法关注该用户")
    if (st.follows.add(from to to)) addItem(to, "notification", "FOLLOW", from, from, "USER", null)
}
