// Stand-in for the app's backend (the real backend can't be had on this machine): private
// messages, the message-centre sync with per-user seq cursors, read marks, WebSocket tokens and
// the /ws/messages socket (new_msg / read_ack / token_expiring / heartbeat frames), VIP status
// and orders (never paid: no billing exists here), version check and app status.
package com.norbelix.reader.stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import java.net.URLEncoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private const val WS_TTL = 10 * 60_000L

internal fun StandInServer.messageRoutes() {
    get("messages/conversation/{}", Env.BR) { c ->
        val me = c.self(c.qLong("currentUserId")).id; val other = c.pLong(0)
        val thread = st.messages.filter { (it.senderId == me && it.receiverId == other) || (it.senderId == other && it.receiverId == me) }
            .sortedByDescending { it.id }
        thread.filter { it.receiverId == me }.forEach { it.isRead = true }
        thread.drop(c.qInt("offset", 0).coerceAtLeast(0)).take(c.qInt("limit", 50).coerceIn(1, 200)).map {
            obj("id" to it.id, "senderId" to it.senderId, "receiverId" to it.receiverId, "content" to it.content, "isRead" to it.isRead, "createdAt" to iso(it.createdAt))
        }
    }
    post("messages/send", Env.BR) { c ->
        val me = c.self(c.qLong("senderId") ?: bad("missing parameter 'senderId'"))
        val content = c.needQ("content").trim()
        if (content.isEmpty() || content.length > 1000) bad("消息需为 1-1000 个字符")
        violates(content)
        sendMessage(me.id, c.qLong("receiverId") ?: bad("missing parameter 'receiverId'"), content)
        Unit
    }

    get("api/messages/sync", Env.BR) { c ->
        val me = c.self(c.qLong("userId")).id
        val scope = c.q("scope") ?: "all"
        val maxSeq = st.seq[me] ?: 0L
        val asked = c.qLong("since_seq") ?: 0L
        val since = if (asked > maxSeq) 0L else asked // a cursor from before a restart: start over and say so
        val all = st.items.filter { it.userId == me && it.seq > since && (scope == "all" || it.scope == scope) }.sortedBy { it.seq }
        val lim = c.qInt("limit", 50).coerceIn(1, 200)
        val items = all.take(lim)
        obj("items" to items.map { i ->
            val a = st.users[i.actorId ?: -1]
            obj("msgId" to "${i.scope}:${i.seq}", "seqId" to i.seq, "type" to i.type, "actorId" to i.actorId, "actorUsername" to a?.username,
                "actorAvatar" to objUrl(a?.avatarKey), "targetId" to i.targetId, "targetType" to i.targetType, "content" to i.content,
                "thumb" to i.thumb, "createdAt" to iso(i.createdAt), "isRead" to i.isRead)
        }, "hasMore" to (all.size > lim), "nextSince" to (items.lastOrNull()?.seq ?: since),
            "truncatedToSeq" to if (asked > maxSeq) (items.lastOrNull()?.seq ?: maxSeq).takeIf { it > 0 } else null)
    }
    post("api/messages/read", Env.BR) { c ->
        val me = c.self(c.qLong("userId")).id
        val scope = c.json.need("scope"); val upTo = c.json.needLong("read_seq_id")
        st.items.filter { it.userId == me && it.scope == scope && it.seq <= upTo }.forEach { i ->
            i.isRead = true
            if (i.type == "MESSAGE") st.messages.firstOrNull { it.id == i.targetId }?.isRead = true
        }
        push(me, obj("type" to "read_ack", "scope" to scope, "read_seq_id" to upTo))
        true
    }
    get("api/auth/ws-token", Env.BR) { c ->
        val t = Tok(token("ws_"), c.me.id, "", now() + WS_TTL)
        st.wsTokens[t.token] = t
        obj("token" to t.token, "ttl_ms" to WS_TTL)
    }
    get("ws/messages", Env.RAW, Auth.NONE) { c ->
        val t = st.wsTokens[c.q("token") ?: ""]?.takeIf { it.valid() && user(it.userId) != null } ?: throw ApiError(401, "ws token missing, expired or unknown")
        MockResponse().withWebSocketUpgrade(socketListener(t))
    }

    get("api/vip/status", Env.BR) { c ->
        val u = c.self(c.qLong("userId"))
        obj("userId" to u.id, "username" to u.username, "avatar" to objUrl(u.avatarKey), "vipLevel" to 0, "remainingDays" to 0, "isMember" to false)
    }
    post("api/pay/alipay/createOrder", Env.BR) { c ->
        val u = c.self(c.qLong("userId"))
        val planId = c.q("vipPlanId") ?: "1"
        val plan = seed.arr("vipPlans").map { it.jsonObject }.firstOrNull { it.str("id") == planId } ?: bad("unknown vipPlanId")
        val no = "VIP" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + digits(6)
        val o = Order(no, u.id, planId, plan.need("title"), plan.need("amount"))
        st.orders += o
        // Shaped like an app-payment order string; it is unsigned and nothing here can ever settle it.
        val biz = obj("out_trade_no" to no, "total_amount" to o.amount, "subject" to o.title, "product_code" to "QUICK_MSECURITY_PAY").toString()
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
        obj("orderNo" to no, "orderString" to "app_id=stand-in&biz_content=${enc(biz)}&charset=utf-8&method=alipay.trade.app.pay" +
            "&sign_type=NONE&timestamp=${enc(iso(o.createdAt)!!)}&version=1.0&sign=stand-in-unsigned")
    }
    // Always unpaid: there is no billing in the stand-in.
    get("api/pay/alipay/query", Env.BR) { c ->
        st.orders.firstOrNull { it.orderNo == c.needQ("orderNo") && it.userId == c.me.id } ?: notFound("订单不存在")
        "unpaid"
    }
    get("api/vip/orders", Env.BR) { c ->
        val u = c.self(c.qLong("userId"))
        val page = c.qInt("page", 1).coerceAtLeast(1); val size = c.qInt("size", 20).coerceIn(1, 100)
        val mine = st.orders.filter { it.userId == u.id }.reversed()
        obj("records" to mine.drop((page - 1) * size).take(size).map {
            obj("orderNo" to it.orderNo, "title" to it.title, "amount" to it.amount, "status" to "unpaid", "createdAt" to iso(it.createdAt))
        }, "total" to mine.size, "page" to page, "size" to size)
    }

    get("api/config/app-status", Env.BR, Auth.NONE) { obj("isInReview" to false) }
    get("api/app/version-check", Env.BR, Auth.NONE) { c ->
        val v = seed["version"]!!.jsonObject
        val client = c.q("clientVersionCode")?.toIntOrNull() ?: bad("missing parameter 'clientVersionCode'")
        val latest = v.int("latestVersionCode")!!
        obj("latestVersionCode" to latest, "latestVersionName" to v.str("latestVersionName"), "minVersionCode" to v.int("minVersionCode"),
            "updateInfo" to v.str("updateInfo"), "downloadUrl" to "$base/oss/${v.str("downloadPath")}",
            "hasUpdate" to (client < latest), "forceUpdate" to (client < v.int("minVersionCode")!!))
    }
    get("api/app/version-history", Env.BR, Auth.NONE) { seed.arr("versionHistory") }
}

internal fun StandInServer.sendMessage(from: Long, to: Long, text: String): PMsg {
    if (from == to) bad("不能给自己发私信")
    user(from) ?: notFound("用户不存在")
    user(to) ?: notFound("用户不存在")
    if (blocked(from, to)) forbidden("已拉黑，无法发送消息")
    val m = PMsg(nextId(), from, to, text)
    st.messages += m
    addItem(to, "message", "MESSAGE", from, m.id, "MESSAGE", text.take(120))
    return m
}

private fun StandInServer.socketListener(t: Tok) = object : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        st.sockets += Sock(webSocket, t.userId, t.expiresAt)
        webSocket.send(obj("type" to "heartbeat", "ts" to now()).toString())
    }
    override fun onMessage(webSocket: WebSocket, text: String) {
        val type = runCatching { Json.parseToJsonElement(text).jsonObject.str("type") }.getOrNull()
        if (type == "ping") webSocket.send(obj("type" to "pong", "ts" to now()).toString())
    }
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); gone(webSocket) }
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone(webSocket)
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)
    private fun gone(ws: WebSocket) { st.sockets.removeIf { it.ws === ws } }
}
