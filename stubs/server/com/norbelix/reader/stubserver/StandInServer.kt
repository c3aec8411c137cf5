// Stand-in for the app's backend: a small working HTTP + WebSocket server that the app (run under
// Robolectric in JUnit tests) talks to on localhost, because the real backend can't be had on this
// machine. Built on OkHttp's MockWebServer with a routing Dispatcher; state is kept in memory and
// seeded from seed.json. No billing exists here: orders are never paid and nobody is ever VIP.
package com.norbelix.reader.stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

internal enum class Env { BR, AR, CP, RAW }
internal enum class Auth { NONE, OPTIONAL, USER }

internal class Route(val method: String, path: String, val env: Env, val auth: Auth, val h: (Call) -> Any?) {
    private val segs = path.trim('/').split('/')
    val captures = segs.count { it == "{}" || it == "**" }
    fun match(s: List<String>): List<String>? {
        val out = ArrayList<String>()
        for (i in segs.indices) {
            if (segs[i] == "**") return if (s.size > i) out.apply { add(s.drop(i).joinToString("/")) } else null
            if (i >= s.size) return null
            if (segs[i] == "{}") out += s[i] else if (segs[i] != s[i]) return null
        }
        return if (s.size == segs.size) out else null
    }
}

internal class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = bytes.decodeToString()
}

/** One request being handled: parameters, body readers and the caller (from the bearer token). */
internal class Call(val s: StandInServer, val req: RecordedRequest, val url: HttpUrl, val params: List<String>) {
    var user: UserRec? = null
    val me: UserRec get() = user ?: throw ApiError(401, "login required")
    fun q(n: String): String? = url.queryParameter(n)?.takeIf { it.isNotEmpty() }
    fun qLong(n: String): Long? = q(n)?.toLongOrNull()
    fun qInt(n: String, def: Int): Int = q(n)?.toIntOrNull() ?: def
    fun needQ(n: String): String = q(n) ?: bad("missing parameter '$n'")
    fun p(i: Int): String = params[i]
    fun pLong(i: Int): Long = params[i].toLongOrNull() ?: bad("bad id '${params[i]}'")
    val bytes: ByteArray by lazy { req.body.clone().readByteArray() }
    val json: JsonObject by lazy {
        runCatching { Json.parseToJsonElement(bytes.decodeToString()).jsonObject }.getOrElse { bad("a JSON object body is expected") }
    }
    val parts: Map<String, Part> by lazy {
        val boundary = req.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary") ?: bad("multipart body expected")
        val out = LinkedHashMap<String, Part>()
        MultipartReader(Buffer().write(bytes), boundary).use { r ->
            while (true) {
                val part = r.nextPart() ?: break
                val cd = part.headers["Content-Disposition"] ?: continue
                fun attr(a: String) = Regex("(?:^|;)\\s*$a=\"([^\"]*)\"").find(cd)?.groupValues?.get(1)
                val name = attr("name") ?: continue
                out[name] = Part(name, attr("filename"), part.headers["Content-Type"], part.body.readByteArray())
            }
        }
        out
    }
    fun part(n: String): Part = parts[n] ?: bad("missing part '$n'")
    /** The caller, checked against an explicit userId parameter when one is given. */
    fun self(userId: Long?): UserRec = me.also { if (userId != null && userId != it.id) forbidden("userId does not match the token") }
}

/**
 * The stand-in backend. [start] listens on the loopback interface at [port]; [shutdown] stops it.
 * Test hooks: [lastSmsCode], [expireAccessTokens], [expireWsTokens], [createUser], [userIdOf],
 * [pushMessageFrom], [likeFrom], [followFrom], [openSocketCount].
 */
class StandInServer(private val requestedPort: Int = 8765, seedPath: String? = null) {
    internal val st = State()
    internal val lock = Any()
    internal val mws = MockWebServer()
    private val routes = ArrayList<Route>()
    private val userIds = AtomicLong(0)
    private val ids = AtomicLong(1000)
    internal val cloudIds = AtomicLong(10000)
    internal val pdfIds = AtomicLong(20000)
    internal val seed: JsonObject = loadSeed(seedPath)
    internal val secret = token("")
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in-heartbeat").apply { isDaemon = true } }
    internal val worker = Executors.newSingleThreadExecutor { Thread(it, "stand-in-pdf").apply { isDaemon = true } }

    /** Print each request to stdout (main turns it on). SMS codes are always printed. */
    @Volatile var verbose = false
    @Volatile private var started = false

    /** The port listened on (the constructor's port; with 0, the one picked at [start]). */
    val port: Int get() = if (started) mws.port else requestedPort

    /** Scheme+host+port that generated URLs use: the Host the current request came to, else localhost. */
    @Volatile internal var base = "http://localhost:$requestedPort"
    val baseUrl: String get() = "http://localhost:$port/"

    init {
        authRoutes(); bookRoutes(); pdfRoutes(); wordRoutes(); noteRoutes(); socialRoutes(); messageRoutes(); aiRoutes()
        applySeed()
    }

    internal fun nextId(): Long = ids.incrementAndGet()
    internal fun log(msg: String) = println("[stand-in] $msg")

    fun start() {
        mws.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        mws.start(InetAddress.getLoopbackAddress(), requestedPort)
        started = true
        base = "http://localhost:$port"
        timer.scheduleAtFixedRate({ runCatching { heartbeat() } }, 30, 30, TimeUnit.SECONDS)
        log("listening on http://localhost:$port/ (loopback only)")
    }

    fun shutdown() {
        timer.shutdownNow(); worker.shutdownNow()
        st.sockets.forEach { runCatching { it.ws.close(1001, "server shutdown") } }
        st.sockets.clear()
        mws.shutdown()
    }

    // ---------------------------------------------------------------- test hooks

    /** The last SMS code made for [phone] (also printed to the log), or null. */
    fun lastSmsCode(phone: String): String? = synchronized(lock) { st.smsLog[phone] }

    /** Makes every access token issued so far expire, so the next call answers 401 and the app refreshes. */
    fun expireAccessTokens() = synchronized(lock) { st.access.values.forEach { it.expiresAt = now() - 1 } }

    /** Makes every WebSocket token expire and sends `token_expiring` on every open socket. */
    fun expireWsTokens() = synchronized(lock) {
        st.wsTokens.values.forEach { it.expiresAt = now() - 1 }
        st.sockets.forEach { it.warned = true; it.ws.send(obj("type" to "token_expiring").toString()) }
    }

    /** Adds a user directly (as if registered); returns its id. */
    fun createUser(phone: String, password: String, username: String): Long = synchronized(lock) { addUser(phone, password, username).id }

    fun userIdOf(phone: String): Long? = synchronized(lock) { st.users.values.firstOrNull { it.phone == phone && !it.deleted }?.id }

    /** Another user sends a private message: it is stored and a `new_msg` frame goes to [toUserId]'s sockets. */
    fun pushMessageFrom(fromUserId: Long, toUserId: Long, text: String): Long = synchronized(lock) {
        base = "http://localhost:$port"; sendMessage(fromUserId, toUserId, text).id
    }

    /** Another user likes a post (no toggle-off): records the like and notifies the author. */
    fun likeFrom(userId: Long, postId: Long): Boolean = synchronized(lock) { base = "http://localhost:$port"; setLike(userId, postId, true) }

    /** Another user follows [targetUserId]: records it and notifies the target. */
    fun followFrom(userId: Long, targetUserId: Long) = synchronized(lock) { base = "http://localhost:$port"; follow(userId, targetUserId) }

    fun openSocketCount(userId: Long): Int = st.sockets.count { it.userId == userId }

    // ---------------------------------------------------------------- routing

    internal fun get(p: String, env: Env, auth: Auth = Auth.USER, h: (Call) -> Any?) { routes += Route("GET", p, env, auth, h) }
    internal fun post(p: String, env: Env, auth: Auth = Auth.USER, h: (Call) -> Any?) { routes += Route("POST", p, env, auth, h) }
    internal fun put(p: String, env: Env, auth: Auth = Auth.USER, h: (Call) -> Any?) { routes += Route("PUT", p, env, auth, h) }
    internal fun delete(p: String, env: Env, auth: Auth = Auth.USER, h: (Call) -> Any?) { routes += Route("DELETE", p, env, auth, h) }

    private fun handle(req: RecordedRequest): MockResponse {
        val url = req.requestUrl ?: return jsonResponse(400, obj("code" to 400, "message" to "bad request"))
        val segs = url.pathSegments.filter { it.isNotEmpty() }
        val method = req.method ?: "GET"
        if (verbose) log("$method ${url.encodedPath}${url.encodedQuery?.let { "?$it" } ?: ""}")
        var route: Route? = null
        var params: List<String> = emptyList()
        for (r in routes) if (r.method == method) r.match(segs)?.let { if (route == null || r.captures < route!!.captures) { route = r; params = it } }
        val r = route ?: return jsonResponse(404, obj("code" to 404, "message" to "no such endpoint: $method /${segs.joinToString("/")}"))
        val c = Call(this, req, url, params)
        return synchronized(lock) {
            base = "http://" + (req.getHeader("Host") ?: "localhost:$port")
            try {
                if (r.auth != Auth.NONE) {
                    val t = req.getHeader("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }
                    c.user = t?.let { st.access[it] }?.takeIf { it.valid() }?.let { st.users[it.userId] }?.takeIf { !it.deleted }
                    if (c.user == null && (r.auth == Auth.USER || t != null)) throw ApiError(401, "token missing, expired or unknown")
                }
                val out = r.h(c)
                out as? MockResponse ?: jsonResponse(200, envelope(r.env, 200, "success", out))
            } catch (e: ApiError) {
                val http = when { e.code == 401 -> 401; r.env == Env.RAW -> if (e.code in 400..599) e.code else 400; else -> 200 }
                jsonResponse(http, envelope(r.env, e.code, e.message, null))
            } catch (e: Exception) {
                log("error on $method ${url.encodedPath}: $e"); if (verbose) e.printStackTrace()
                jsonResponse(500, envelope(r.env, 500, "stand-in error: ${e.message}", null))
            }
        }
    }

    private fun envelope(env: Env, code: Int, msg: String, data: Any?): JsonObject = when (env) {
        Env.AR -> obj("code" to code, "message" to msg, "data" to data, "success" to (code == 200))
        Env.RAW -> obj("code" to code, "message" to msg)
        else -> obj("code" to code, "message" to msg, "data" to data)
    }

    internal fun jsonResponse(status: Int, body: Any?): MockResponse = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(js(body).toString())

    internal fun bytesResponse(bytes: ByteArray, type: String): MockResponse = MockResponse()
        .setHeader("Content-Type", type).setBody(Buffer().write(bytes))

    // ---------------------------------------------------------------- shared helpers

    internal fun objUrl(key: String?): String? = key?.let { "$base/oss/$it" }
    internal fun sign(key: String, exp: Long) = sha256("$secret|$key|$exp").take(32)
    /** A presigned upload URL served by this server: PUT stores the bytes, GET (without query) returns them. */
    internal fun putUrl(key: String): String { val exp = now() + 15 * 60_000; return "$base/oss/$key?expires=$exp&signature=${sign(key, exp)}" }
    internal fun newKey(prefix: String, uid: Long, ext: String) = "$prefix/$uid/${token("")}.${ext.lowercase()}"
    internal fun presigned(prefix: String, uid: Long, count: Int): List<JsonObject> {
        if (count !in 1..9) bad("count must be 1..9")
        return (1..count).map { val k = newKey(prefix, uid, "jpg"); obj("objectKey" to k, "uploadUrl" to putUrl(k)) }
    }

    internal fun user(id: Long?): UserRec? = id?.let { st.users[it] }?.takeIf { !it.deleted }
    internal fun blocked(a: Long?, b: Long?) = a != null && b != null && (st.blocks.contains(a to b) || st.blocks.contains(b to a))
    internal fun violates(vararg texts: String?) {
        val banned = seed.strList("bannedWords")
        if (texts.any { t -> t != null && banned.any { t.contains(it, ignoreCase = true) } }) throw ApiError(40300, "内容违规，请修改后再试")
    }

    internal fun addUser(phone: String, password: String, username: String?): UserRec {
        if (st.users.values.any { it.phone == phone && !it.deleted }) throw ApiError(409, "该手机号已注册")
        val u = UserRec(userIds.incrementAndGet(), phone, "", username?.takeIf { it.isNotBlank() } ?: "user${phone.takeLast(4)}")
        u.pwHash = hashPw(u.id, password)
        st.users[u.id] = u
        return u
    }
    internal fun hashPw(uid: Long, pw: String) = sha256("$secret:$uid:$pw")

    /** Adds a sync item for [userId] and pushes `new_msg` for its scope to that user's sockets. */
    internal fun addItem(userId: Long, scope: String, type: String, actorId: Long?, targetId: Long?, targetType: String?, content: String?, thumb: String? = null): SyncItem {
        val seq = (st.seq[userId] ?: 0L) + 1
        st.seq[userId] = seq
        val item = SyncItem(seq, userId, scope, type, actorId, targetId, targetType, content, thumb)
        st.items += item
        push(userId, obj("type" to "new_msg", "scope" to scope, "latest_seq" to seq))
        return item
    }

    internal fun push(userId: Long, frame: JsonObject) = st.sockets.filter { it.userId == userId }.forEach { it.ws.send(frame.toString()) }

    private fun heartbeat() = synchronized(lock) {
        for (s in st.sockets) {
            s.ws.send(obj("type" to "heartbeat", "ts" to now()).toString())
            if (!s.warned && s.tokenExpiresAt - now() < 60_000) { s.warned = true; s.ws.send(obj("type" to "token_expiring").toString()) }
        }
    }

    // ---------------------------------------------------------------- seed

    private fun loadSeed(path: String?): JsonObject {
        val text = path?.let { File(it).readText() }
            ?: javaClass.getResourceAsStream("/seed.json")?.use { it.readBytes().decodeToString() }?.takeIf { "StandInServer" in it }
            ?: File("stubs/server/resources/seed.json").takeIf { it.exists() }?.readText()
            ?: error("seed.json not found: neither on the class path nor at stubs/server/resources/seed.json")
        return Json.parseToJsonElement(text).jsonObject
    }

    private fun applySeed() {
        val phones = HashMap<String, Long>()
        seed.arr("users").map { it.jsonObject }.forEach { u ->
            val rec = addUser(u.need("phone"), u.need("password"), u.str("username"))
            rec.bio = u.str("bio"); rec.gender = u.int("gender"); phones[rec.phone] = rec.id
        }
        seed.arr("follows").forEach { f -> val (a, b) = f.jsonArray.map { phones[it.jsonPrimitive.content]!! }; st.follows += a to b }
        seed.arr("books").map { it.jsonObject }.forEach { b ->
            val chapters = b.arr("chapters").map { it.jsonObject }.map { it.need("title") to it.strList("paragraphs") }
            st.books[b.needLong("id")] = Book(
                b.needLong("id"), b.need("title"), b.str("titleZh"), b.str("author"), b.str("description"), b.str("descriptionZh"),
                b.str("categoryCode"), b.str("difficultyLevel"), b.int("lexile"), b.str("tags"), b.str("publisher"), b.str("publishDate"),
                b.str("rating")?.toDouble() ?: 0.0, b.int("ratingCount") ?: 0, b.long("viewCount") ?: 0, chapters,
            )
        }
        seed.arr("dictionary").map { it.jsonObject }.forEach { st.dict[it.need("word").lowercase()] = it }
        seed.arr("posts").map { it.jsonObject }.forEachIndexed { i, p ->
            val id = nextId()
            st.posts[id] = Post(id, phones[p.need("author")]!!, p.need("content"), p.long("bookId"), emptyList(), now() - (10 - i) * 3_600_000L)
        }
    }
}
