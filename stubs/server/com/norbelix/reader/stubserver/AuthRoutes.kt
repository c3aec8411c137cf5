// Stand-in for the app's backend (the real backend can't be had on this machine): SMS codes,
// register/login/refresh/logout, account, profile, avatar, reading stats and achievements.
package com.norbelix.reader.stubserver

import kotlinx.serialization.json.JsonObject
import java.time.LocalDate

internal const val ACCESS_TTL = 2 * 3600_000L
internal const val REFRESH_TTL = 30 * 24 * 3600_000L

internal fun StandInServer.authRoutes() {
    post("api/sms/send", Env.BR, Auth.NONE) { c ->
        val phone = c.json.need("phone").trim()
        if (!Regex("^\\+?\\d{6,15}$").matches(phone)) bad("手机号格式不正确")
        val code = digits(6)
        st.sms[phone] = SmsCode(code, now() + 5 * 60_000); st.smsLog[phone] = code
        log("SMS code for $phone: $code")
    }
    post("api/sms/verify", Env.BR, Auth.NONE) { c ->
        val phone = c.json.need("phone").trim()
        checkSms(phone, c.json.need("code"))
        st.verifiedPhones[phone] = now() + 10 * 60_000
        true
    }
    post("auth/register", Env.BR, Auth.NONE) { c ->
        val phone = c.json.need("phone").trim()
        val pw = c.json.need("password")
        if ((st.verifiedPhones[phone] ?: 0) < now()) bad("请先完成短信验证")
        if (pw.length < 6) bad("密码至少 6 位")
        val name = c.json.str("username")?.trim()
        if (name != null && name.length > 20) bad("昵称最多 20 个字符")
        violates(name)
        val u = addUser(phone, pw, name)
        st.verifiedPhones.remove(phone); st.sms.remove(phone)
        userJson(u, u.id)
    }
    post("auth/v2/login", Env.BR, Auth.NONE) { c ->
        val phone = c.json.need("phone").trim()
        val pw = c.json.need("password")
        val device = c.json.need("deviceId")
        val u = st.users.values.firstOrNull { it.phone == phone && !it.deleted }?.takeIf { it.pwHash == hashPw(it.id, pw) }
            ?: bad("手机号或密码错误")
        val (a, r) = issueTokens(u.id, device)
        obj("token" to a.token, "user" to userJson(u, u.id), "accessToken" to a.token, "refreshToken" to r.token,
            "expiresIn" to ACCESS_TTL / 1000, "refreshTokenExpiresIn" to REFRESH_TTL / 1000)
    }
    // Refresh rotates both tokens; earlier refresh tokens of the session stay valid (the app keeps only the new access token).
    post("auth/refresh", Env.BR, Auth.NONE) { c ->
        val old = st.refresh[c.json.need("refreshToken")]
        val device = c.json.need("deviceId")
        when {
            old == null || !old.valid() || user(old.userId) == null -> jsonResponse(200, obj("code" to 401, "message" to "refresh token invalid or expired"))
            old.deviceId != device -> jsonResponse(200, obj("code" to 403, "message" to "refresh token belongs to another device"))
            else -> {
                val (a, r) = issueTokens(old.userId, device)
                obj("accessToken" to a.token, "refreshToken" to r.token, "expiresIn" to ACCESS_TTL / 1000)
            }
        }
    }
    post("auth/forgot-password", Env.BR, Auth.NONE) { c ->
        val phone = c.json.need("phone").trim()
        val u = st.users.values.firstOrNull { it.phone == phone && !it.deleted } ?: notFound("该手机号未注册")
        checkSms(phone, c.json.need("code"))
        val pw = c.json.need("newPassword")
        if (pw.length < 6) bad("密码至少 6 位")
        st.sms.remove(phone)
        u.pwHash = hashPw(u.id, pw); u.updatedAt = now()
        revokeAll(u.id)
    }
    post("auth/logout", Env.BR, Auth.NONE) { c ->
        val device = c.json.need("deviceId")
        (st.access.values + st.refresh.values).filter { it.deviceId == device }.forEach { it.revoked = true }
    }

    put("user/password", Env.AR) { c ->
        val u = c.me
        if (u.pwHash != hashPw(u.id, c.json.need("oldPassword"))) bad("原密码错误")
        val pw = c.json.need("newPassword")
        if (pw.length < 6) bad("密码至少 6 位")
        u.pwHash = hashPw(u.id, pw); u.updatedAt = now()
    }
    put("user/phone", Env.AR) { c ->
        val u = c.me; val j = c.json
        if (j.need("oldPhone").trim() != u.phone) bad("原手机号不正确")
        val np = j.need("newPhone").trim()
        if (st.users.values.any { it.phone == np && !it.deleted }) throw ApiError(409, "新手机号已被使用")
        checkSms(u.phone, j.need("oldCode")); checkSms(np, j.need("newCode"))
        st.sms.remove(u.phone); st.sms.remove(np)
        u.phone = np; u.updatedAt = now()
    }
    delete("user/account", Env.BR) { c ->
        val u = c.me
        u.deleted = true; revokeAll(u.id)
        st.shelf.removeIf { it.userId == u.id }
        st.follows.removeIf { it.first == u.id || it.second == u.id }
        st.sockets.filter { it.userId == u.id }.forEach { it.ws.close(1000, "account deleted"); st.sockets.remove(it) }
    }

    get("user/profile", Env.BR, Auth.OPTIONAL) { c ->
        val u = user(c.qLong("userId") ?: c.me.id) ?: notFound("用户不存在")
        userJson(u, c.user?.id)
    }
    put("user/profile", Env.AR) { c ->
        val u = c.self(c.qLong("userId")); val j = c.json
        val name = j.str("username")?.trim()?.takeIf { it.isNotEmpty() }
        val bio = j.str("bio")?.trim()
        if (name != null && name.length > 20) bad("昵称最多 20 个字符")
        if (bio != null && bio.length > 200) bad("简介最多 200 个字符")
        violates(name, bio)
        val gender = j.str("gender")?.let { g -> g.toIntOrNull()?.takeIf { it in 0..2 } ?: bad("gender must be 0, 1 or 2") }
        name?.let { u.username = it }; bio?.let { u.bio = it }; gender?.let { u.gender = it }
        u.updatedAt = now()
        userJson(u, u.id)
    }
    post("user/avatar", Env.AR) { c ->
        val u = c.self(c.qLong("userId"))
        val p = c.part("avatar")
        if (p.bytes.isEmpty()) bad("empty avatar")
        val ext = p.filename?.substringAfterLast('.', "")?.takeIf { it.lowercase() in setOf("jpg", "jpeg", "png", "webp") } ?: "jpg"
        val key = newKey("avatars", u.id, ext)
        st.objects[key] = Obj(p.bytes, p.contentType ?: "image/jpeg")
        u.avatarKey = key; u.updatedAt = now()
        mapOf("avatar" to objUrl(key))
    }
    get("user/avatar/upload-url", Env.BR) { c ->
        val ext = (c.q("fileType") ?: "jpg").lowercase()
        if (ext !in setOf("jpg", "jpeg", "png", "webp")) bad("fileType must be jpg, png or webp")
        val key = newKey("avatars", c.me.id, ext)
        obj("objectKey" to key, "uploadUrl" to putUrl(key))
    }
    post("user/avatar/update", Env.AR) { c ->
        val u = c.me
        val key = c.json.need("objectKey")
        if (!key.startsWith("avatars/${u.id}/")) forbidden("object key does not belong to you")
        if (key !in st.objects) bad("the avatar has not been uploaded yet")
        violates(key)
        u.avatarKey = key; u.updatedAt = now()
    }
    get("user/stats", Env.BR, Auth.OPTIONAL) { c ->
        val u = user(c.qLong("userId") ?: c.me.id) ?: notFound("用户不存在")
        statsJson(u.id)
    }
    get("achievements/user/{}", Env.AR, Auth.OPTIONAL) { c ->
        val u = user(c.pLong(0)) ?: notFound("用户不存在")
        achievements(u.id)
    }
}

internal fun StandInServer.checkSms(phone: String, code: String) {
    val s = st.sms[phone]
    if (s == null || s.expiresAt < now() || s.code != code.trim()) bad("验证码错误或已过期")
}

internal fun StandInServer.issueTokens(userId: Long, device: String): Pair<Tok, Tok> {
    val a = Tok(token("at_"), userId, device, now() + ACCESS_TTL)
    val r = Tok(token("rt_"), userId, device, now() + REFRESH_TTL)
    st.access[a.token] = a; st.refresh[r.token] = r
    return a to r
}

internal fun StandInServer.revokeAll(userId: Long) =
    (st.access.values + st.refresh.values + st.wsTokens.values).filter { it.userId == userId }.forEach { it.revoked = true }

internal fun StandInServer.relation(me: Long, other: Long): String {
    val a = st.follows.contains(me to other); val b = st.follows.contains(other to me)
    return when { a && b -> "MUTUAL"; a -> "FOLLOWING"; b -> "FOLLOWED"; else -> "NONE" }
}

internal fun StandInServer.readSeconds(uid: Long): Long = st.readLog.filter { it.userId == uid }.sumOf { it.seconds.toLong() }

/** The app's User; the phone is masked for anyone but its owner. */
internal fun StandInServer.userJson(u: UserRec, viewer: Long?): JsonObject {
    val rel = if (viewer != null && viewer != u.id) relation(viewer, u.id) else null
    return obj(
        "id" to u.id, "phone" to (if (viewer == u.id) u.phone else u.phone.take(3) + "****" + u.phone.takeLast(4)),
        "username" to u.username, "avatar" to objUrl(u.avatarKey), "bio" to u.bio, "gender" to u.gender,
        "readingTimeTotal" to readSeconds(u.id) / 60,
        "likesCount" to st.posts.values.filter { it.authorId == u.id }.sumOf { it.likes.size },
        "followerCount" to st.follows.count { it.second == u.id }, "followingCount" to st.follows.count { it.first == u.id },
        "bookCount" to st.shelf.count { it.userId == u.id }, "createdAt" to iso(u.createdAt), "updatedAt" to iso(u.updatedAt),
        "followStatus" to rel, "isFollowing" to rel?.let { it == "FOLLOWING" || it == "MUTUAL" },
    )
}

internal fun StandInServer.statsJson(uid: Long): JsonObject {
    val logs = st.readLog.filter { it.userId == uid }
    val byDay = logs.groupBy { dayOf(it.at) }.mapValues { e -> e.value.sumOf { it.seconds } }
    val today = LocalDate.now()
    var streak = 0
    var d = if ((byDay[today] ?: 0) > 0) today else today.minusDays(1)
    while ((byDay[d] ?: 0) > 0) { streak++; d = d.minusDays(1) }
    val total = logs.sumOf { it.seconds } / 60
    val others = st.users.values.filter { !it.deleted && it.id != uid }
    return obj(
        "totalReadingMinutes" to total, "todayReadingMinutes" to (byDay[today] ?: 0) / 60,
        "weekReadingMinutes" to (6 downTo 0).map { (byDay[today.minusDays(it.toLong())] ?: 0) / 60 },
        "avgDailyMinutes" to if (byDay.isEmpty()) 0 else total / byDay.size, "continueDays" to streak,
        "peakHour" to (logs.groupBy { hourOf(it.at) }.maxByOrNull { e -> e.value.sumOf { it.seconds } }?.key ?: 21),
        "totalBooksRead" to st.progress.values.count { it.userId == uid && it.isFinished },
        "rank" to 1 + others.count { readSeconds(it.id) > readSeconds(uid) },
        "achievements" to achievements(uid),
    )
}

internal fun StandInServer.achievements(uid: Long): List<JsonObject> = listOf(
    Triple("first_book", "书架上的第一本书", st.shelf.any { it.userId == uid }),
    Triple("read_60", "累计阅读 60 分钟", readSeconds(uid) >= 3600),
    Triple("finish_book", "读完一本书", st.progress.values.any { it.userId == uid && it.isFinished }),
    Triple("words_10", "生词本达到 10 个词", st.vocab.values.count { it.userId == uid } >= 10),
    Triple("first_post", "发布第一条动态", st.posts.values.any { it.authorId == uid }),
    Triple("lexile_test", "完成一次蓝思测试", st.lexile.any { it.userId == uid }),
).map { (id, name, ok) -> obj("id" to id, "name" to name, "isUnlocked" to ok) }
