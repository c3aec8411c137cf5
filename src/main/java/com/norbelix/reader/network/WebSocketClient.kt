/*
 * Keeps one OkHttp WebSocket to the messages endpoint open between connect and disconnect,
 * reopening it with exponential backoff after closes, failures and watchdog timeouts. The listener
 * routes OkHttp callbacks into onSocketOpen, onMessageText and onSocketFailure. These share the
 * counters attempt, consecutiveFailures and degraded, and publish through connectionState and
 * frames. Work runs on OkHttp threads, the heartbeat thread and IO coroutines, so most fields are
 * volatile. connect must come first, because openSocket does nothing without a token.
 */
package com.norbelix.reader.network

import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * WS 频道连接管理器
 *
 *  - 握手参数走 query string (`token`) 而非 Upgrade header。
 *  - 累计失败达阈值时通过 [onDegradedToPolling] 发出降级信号 —— 供外层切换长轮询；
 *    之后再次建连成功时通过 [onRecovered] 通知恢复。
 *  - 看门狗在长时间无来帧时强制走失败路径并重连。
 *
 * 重连策略：2s → 4s → 8s → 16s → 32s → 60s(cap)。永不永久放弃。
 *
 * 每次建连成功后通过 [onReconnect] 回调通知外层。
 */
class WebSocketClient(
    private val okHttpClient: OkHttpClient,
    private val json: Json,
    private val wsUrlProvider: () -> String,
    private val onReconnect: () -> Unit,
    private val onDegradedToPolling: () -> Unit,
    private val onRecovered: () -> Unit,
) {
    /**
     * openSocket picks RECONNECTING whenever attempt is nonzero. DEGRADED is set only by
     * onSocketFailure, and the next openSocket replaces it with RECONNECTING while the degraded
     * flag stays set.
     */
    enum class ConnectionState {
        DISCONNECTED,      // 初始/手动断开
        CONNECTING,        // 首次连接中
        CONNECTED,         // 已建连
        RECONNECTING,      // 非首次连接中
        DEGRADED,          // 退化到长轮询
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A single daemon thread runs every watchdog check in turn and does not keep the process
     * alive.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "ws-heartbeat").apply { isDaemon = true }
    }

    private val _connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    /**
     * With replay 0, late subscribers miss earlier frames. A subscriber 64 frames behind makes
     * tryEmit fail and drop the frame. With no subscribers, frames are simply discarded.
     */
    private val _frames = MutableSharedFlow<WsFrame>(
        replay = 0, extraBufferCapacity = 64
    )
    /** 解析后的帧，供下游订阅。 */
    val frames: SharedFlow<WsFrame> = _frames.asSharedFlow()

    /**
     * Marks the current socket. The shared listener compares against it so events from replaced or
     * discarded sockets are ignored.
     */
    @Volatile private var socket: WebSocket? = null
    @Volatile private var shouldRun = false
    @Volatile private var currentToken: String? = null

    // 降级标记：累计失败达阈值 (consecutiveFailures >= DEGRADE_AFTER_FAILURES) 时
    // 一次性触发 [onDegradedToPolling]，之后不重复触发，
    // 直到下一次成功建连或 disconnect 才清除。
    @Volatile private var degraded = false
    /**
     * Backoff index; openSocket also uses it to tell a first connection from a reconnection.
     */
    @Volatile private var attempt = 0              // 每次断开后 +1，用于计算 delay
    @Volatile private var consecutiveFailures = 0  // 累计失败次数，在 connect/disconnect 或降级恢复时清零
    /**
     * Refreshed on open and on each incoming text frame; outgoing pings do not touch it.
     */
    @Volatile private var lastActivityAt = System.currentTimeMillis()
    private var watchdogFuture: ScheduledFuture<*>? = null
    @Volatile private var reconnectJob: Job? = null

    private val wsListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            this@WebSocketClient.onSocketOpen()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            this@WebSocketClient.onMessageText(text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // 对端声明关闭意图 —— 回应关闭以完成握手，随后由 onClosed 走重连流程。
            try {
                webSocket.close(1000, "ack")
            } catch (_: Exception) {
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.i(TAG, "closed code=$code reason=$reason")
            // Also covers disconnect: it nulls socket, so the close it started returns here.
            if (webSocket !== socket) return
            watchdogFuture?.cancel(false)
            watchdogFuture = null
            // A close does not count toward consecutiveFailures, so server-side closes alone never
            // cause degradation; they only advance the backoff.
            if (shouldRun) scheduleReconnect()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (webSocket !== socket) return
            onSocketFailure("failure: ${t.message}")
        }
    }

    /** 主动建立 WS 常驻连接。已在运行且存在 socket 时只更新 token。 */
    fun connect(token: String) {
        // The new token is read only by the next openSocket, so a live connection keeps the old
        // one until it reconnects.
        currentToken = token
        // If socket was nulled, for example by the watchdog, connect goes on and opens a fresh
        // socket.
        if (shouldRun && socket != null) return
        shouldRun = true
        // 新会话：重连次数与失败计数归零。
        attempt = 0
        consecutiveFailures = 0
        // Cancels a pending delayed open so two sockets cannot be opened.
        reconnectJob?.cancel()
        openSocket()
    }

    /** 主动断开 —— 清理看门狗定时器并关闭 socket。 */
    fun disconnect() {
        // Cleared first so callbacks arriving during teardown do not schedule a reconnect.
        shouldRun = false
        reconnectJob?.cancel()
        degraded = false
        attempt = 0
        consecutiveFailures = 0
        watchdogFuture?.cancel(false)
        watchdogFuture = null
        try {
            socket?.close(1000, "normal close")
        } catch (_: Exception) {
        }
        socket = null
        _connectionState.value = ConnectionState.DISCONNECTED
    }

    /**
     * 向对端发送一帧应用层 ping。走同一个 socket，不另起连接。
     * 成功返回 true；若当前无活动 socket 或 send 失败，返回 false。
     */
    fun sendPing(): Boolean {
        val s = socket ?: return false
        return try {
            // OkHttp's send returns false when it refuses to enqueue the message, for example once
            // the socket is closing.
            s.send("""{"type":"ping"}""")
        } catch (e: Exception) {
            Log.w(TAG, "sendPing failed: ${e.message}")
            false
        }
    }

    private fun openSocket() {
        val token = currentToken ?: return
        val base = wsUrlProvider()
        // Returning here schedules nothing, so the reconnect loop stops until connect is called
        // again.
        if (base.isBlank()) return

        _connectionState.value =
            if (attempt == 0) ConnectionState.CONNECTING else ConnectionState.RECONNECTING

        val urlStr = base.removeSuffix("/") + "/ws/messages?token=" + token
        val request = Request.Builder().url(urlStr).build()

        // newWebSocket returns at once and connects asynchronously; later results come through
        // wsListener.
        socket = okHttpClient.newWebSocket(request, wsListener)
    }

    // ==================== 重连调度 ====================

    private fun scheduleReconnect() {
        if (!shouldRun) return
        // The shift is capped at 5 so it cannot overflow. Attempts 1, 2 and 5 wait 2000, 4000 and
        // 32000 ms. Attempt 6 gives 64000, which the cap lowers to 60000, and every later attempt
        // stays at 60000.
        attempt++
        val delayMs = (INITIAL_BACKOFF_MS shl (attempt - 1).coerceAtMost(5))
            .coerceAtMost(MAX_BACKOFF_MS)
        Log.d(TAG, "reconnect in ${delayMs}ms attempt=$attempt")
        reconnectJob = scope.launch {
            delay(delayMs)
            // Checked again after the delay because disconnect may have run in the meantime.
            if (shouldRun) openSocket()
        }
    }

    // ==================== Watchdog 心跳 ====================

    private fun startWatchdog() {
        // Cancelling first keeps a single periodic check per connection.
        watchdogFuture?.cancel(false)
        watchdogFuture = executor.scheduleAtFixedRate(
            {
                // 每 HEARTBEAT_PERIOD_S 检查一次；任何来帧都会刷新 lastActivityAt，
                // 空闲超过 PONG_TIMEOUT_S 即关闭 socket 并走失败路径。
                val idle = System.currentTimeMillis() - lastActivityAt
                // With a 30 s period, a connection that goes silent is detected after 90 to about
                // 120 s of idleness.
                if (idle > TimeUnit.SECONDS.toMillis(PONG_TIMEOUT_S)) {
                    Log.w(TAG, "no activity for ${idle}ms, forcing reconnect")
                    val s = socket
                    // Nulled before closing so this socket's own onFailure or onClosed is ignored,
                    // and the failure is counted only once, here on the heartbeat thread.
                    socket = null
                    try {
                        s?.close(1001, "watchdog timeout")
                    } catch (_: Exception) {
                    }
                    onSocketFailure("watchdog timeout")
                }
            },
            HEARTBEAT_PERIOD_S, HEARTBEAT_PERIOD_S, TimeUnit.SECONDS
        )
    }

    // ==================== Socket 回调 ====================

    private fun onSocketFailure(reason: String) {
        Log.w(TAG, "socket failure: $reason")
        watchdogFuture?.cancel(false)
        watchdogFuture = null

        // 累计到阈值即降级（consecutiveFailures >= DEGRADE_AFTER_FAILURES）。
        // 仅触发一次：降级后保持 `_connectionState=DEGRADED` 与 `degraded = true`，
        // 后续重试仍会继续调度（见下方 if (shouldRun)），但不会再重复调用 onDegradedToPolling。
        consecutiveFailures++
        if (consecutiveFailures >= DEGRADE_AFTER_FAILURES && !degraded) {
            degraded = true
            _connectionState.value = ConnectionState.DEGRADED
            onDegradedToPolling()
        }
        if (shouldRun) scheduleReconnect()
    }

    private fun onSocketOpen() {
        Log.i(TAG, "socket open")
        // 成功建连即复位指数退避索引，下次失败重新从最短退避开始。
        attempt = 0
        // Reset so the new watchdog does not measure idleness from the previous connection.
        lastActivityAt = System.currentTimeMillis()

        // 恢复路径：若之前进入过 DEGRADED，清除降级标记与失败计数并通知外层。
        if (degraded) {
            degraded = false
            consecutiveFailures = 0
            onRecovered()
        }

        // onRecovered runs before the state becomes CONNECTED. onReconnect follows on every open,
        // the first one included.
        _connectionState.value = ConnectionState.CONNECTED
        startWatchdog()
        onReconnect()
    }

    private fun onMessageText(text: String) {
        lastActivityAt = System.currentTimeMillis()
        try {
            val obj = json.parseToJsonElement(text).jsonObject
            // A missing, non-primitive or JSON null type becomes an empty string. A top-level
            // value that is not an object throws from jsonObject and is logged below.
            val type = (obj["type"] as? JsonPrimitive)?.contentOrNull ?: ""
            _frames.tryEmit(WsFrame(type, obj))
        } catch (e: Exception) {
            Log.w(TAG, "non-JSON frame ignored: ${text.take(80)}")
        }
    }

    fun currentAttempt(): Int = attempt
    fun isDegraded(): Boolean = degraded

    companion object {
        private const val TAG = "WebSocketClient"

        /** 累计失败达阈值即触发降级到长轮询。 */
        private const val DEGRADE_AFTER_FAILURES = 3

        private const val INITIAL_BACKOFF_MS = 2_000L
        private const val MAX_BACKOFF_MS = 60_000L

        /** 看门狗检查周期（秒）。 */
        private const val HEARTBEAT_PERIOD_S = 30L

        /** idle > PONG_TIMEOUT_S 视连接已半开/断连，进入失败路径并触发重连。 */
        private const val PONG_TIMEOUT_S = 90L
    }
}
