/*
 * Pulls paged sync results for each scope from the server, stores them as message rows plus a
 * per-scope session summary, and advances a cursor saved in preferences after every page. Work
 * arrives through bindWebSocket, whose frames go to handleFrame, and through direct triggerSync
 * calls, the polling jobs from startPolling, and markRead or markSingleRead. All of these share
 * userIdRef: until bindWebSocket or setUserIdForTest stores a positive user id, syncs, frames that
 * need a user and read marks return without doing anything. The highlight scope skips the cursor
 * loop and hands the open book to HighlightRepository instead.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.api.MessageSyncApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.MessageDao
import com.norbelix.reader.data.local.db.SessionDao
import com.norbelix.reader.data.local.entity.MessageEntity
import com.norbelix.reader.data.local.entity.SessionEntity
import com.norbelix.reader.data.model.MessageItem
import com.norbelix.reader.data.model.MessageReadRequest
import com.norbelix.reader.network.WebSocketClient
import com.norbelix.reader.network.WsFrame
import java.time.LocalDateTime
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/**
 * Syncs notifications and messages from the server into local storage.
 *
 * - Cursor: per-scope local_max_seq.
 * - Scope granularity: notification + message independent.
 */
@Singleton
class MessageSyncRepository @Inject constructor(
    internal val messageSyncApi: MessageSyncApi,
    private val messageDao: MessageDao,
    private val sessionDao: SessionDao,
    private val preferencesDataStore: PreferencesDataStore,
    private val json: Json,
    private val highlightRepository: @JvmSuppressWildcards HighlightRepository,
) {
    companion object {
        private const val TAG = "MessageSyncRepo"
        /**
         * Each request asks for at most SYNC_LIMIT items, and one doSyncOnce call makes at most
         * MAX_SYNC_ITERATIONS requests, so it can fetch up to 50 × 50 = 2500 items before it
         * stops.
         */
        private const val SYNC_LIMIT = 50
        private const val MAX_SYNC_ITERATIONS = 50
    }

    /**
     * value is the string sent to the server and also the key for the saved cursor, the message
     * rows and the session row.
     */
    enum class SyncScope(val value: String) {
        NOTIFICATION("notification"),
        MESSAGE("message"),
        HIGHLIGHT("highlight"),
        ;

        companion object {
            /**
             * Any string other than "message" or "highlight" maps to NOTIFICATION, so a read_ack
             * frame with an unrecognised scope marks notifications as read.
             */
            fun from(v: String): SyncScope = when (v) {
                "message" -> MESSAGE
                "highlight" -> HIGHLIGHT
                else -> NOTIFICATION
            }
        }
    }

    /**
     * SupervisorJob keeps one failing child, such as a polling loop or a read upload, from
     * cancelling the others; IO suits the network and database calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val notifMutex = Mutex()
    private val messageMutex = Mutex()

    /**
     * A plain map that is touched only while pollingMutex is held, inside startPolling and
     * stopPolling.
     */
    private val pollingJobs = mutableMapOf<SyncScope, Job>()
    private val pollingMutex = Mutex()

    /**
     * Wall-clock milliseconds of the most recent failed page, set when the response has no data or
     * throws; it stays 0 until a failure happens.
     */
    private val _lastSyncFailedAt = MutableStateFlow(0L)
    val lastSyncFailedAt: StateFlow<Long> = _lastSyncFailedAt.asStateFlow()

    private var framesCollectorJob: Job? = null
    /**
     * Volatile because it is written by the caller and read from IO coroutines.
     */
    @Volatile private var highlightBookId: Long = 0L
    private var userIdRef: Long = 0L
    private var wsClientRef: WebSocketClient? = null

    fun onHighlightBookChanged(bookId: Long) {
        highlightBookId = bookId
    }

    /**
     * Cancels any earlier collector so that only one coroutine consumes frames, and stores the
     * user id that every other method checks.
     */
    fun bindWebSocket(client: WebSocketClient, userId: Long) {
        wsClientRef = client
        userIdRef = userId
        framesCollectorJob?.cancel()
        framesCollectorJob = scope.launch {
            // One frame at a time, each to its end: a newer frame must not cancel the sync an
            // earlier one started (a like followed at once by a message would be lost).
            client.frames.collect { frame ->
                handleFrame(frame)
            }
        }
    }

    /**
     * userIdRef is kept, so syncs and read marks still act for the last bound user after this
     * call.
     */
    fun unbind() {
        framesCollectorJob?.cancel()
        framesCollectorJob = null
        wsClientRef = null
    }

    /**
     * Connects with a freshly fetched short token; null data, a blank token or an exception each
     * switch to polling instead.
     */
    private suspend fun reconnectWsShortToken() {
        val client = wsClientRef ?: return
        try {
            val env = messageSyncApi.fetchWsToken()
            // A logout during the fetch unbinds the client; the token is then dropped.
            if (wsClientRef !== client) return
            val token = env.data?.token
            if (env.data != null && !token.isNullOrBlank()) {
                client.connect(token)
                return
            }
            Log.w(TAG, "reconnectWsShortToken: fetchWsToken failed msg=${env.message}, fallback to polling")
            // fallback: start polling; WS remains disconnected
            startPolling()
        } catch (e: Exception) {
            Log.e(TAG, "reconnectWsShortToken: fetchWsToken error", e)
            startPolling()
        }
    }

    /**
     * Syncs the notification scope, then the message scope.
     */
    suspend fun triggerSyncAll() {
        // The two syncs run one after the other; doSyncOnce catches its own errors, so a failed
        // notification sync still lets the message sync run.
        triggerSync(SyncScope.NOTIFICATION)
        triggerSync(SyncScope.MESSAGE)
    }

    suspend fun triggerSync(scope: SyncScope) {
        val mutex = if (scope == SyncScope.NOTIFICATION) notifMutex else messageMutex
        // A caller waits for a running sync of the same mutex, then syncs from the cursor that one
        // saved, so an item announced meanwhile is not dropped. NOTIFICATION has its own mutex,
        // while MESSAGE and HIGHLIGHT share messageMutex, so those two never sync at the same time.
        mutex.lock()
        try {
            doSyncOnce(scope)
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Each pass reads the cursor again from preferences, so the next page starts from the value
     * the previous pass saved.
     */
    private suspend fun doSyncOnce(scope: SyncScope) {
        val userId = userIdRef
        if (userId <= 0L) return
        // Highlights keep no cursor of their own (getLocalMaxSeq would hand them the message
        // cursor), so a highlight sync refreshes the open book, as a "highlight" frame does.
        if (scope == SyncScope.HIGHLIGHT) {
            val bookId = highlightBookId
            if (bookId > 0L) runCatching { highlightRepository.refreshFromServer(userId, bookId, cloudBookId = bookId) }
            return
        }

        var iterations = 0
        while (iterations < MAX_SYNC_ITERATIONS) {
            iterations += 1

            try {
                val sinceSeq = preferencesDataStore.getLocalMaxSeq(scope.value)
                Log.i(TAG, "[Sync] start scope=${scope.value} userId=$userId sinceSeq=$sinceSeq")
                val env = messageSyncApi.sync(
                    userId = userId,
                    sinceSeq = sinceSeq,
                    scope = scope.value,
                    limit = SYNC_LIMIT,
                )

                // No data means the cursor is left unchanged and the next call retries from the
                // same sinceSeq.
                val resp = env.data
                if (resp == null) {
                    _lastSyncFailedAt.value = System.currentTimeMillis()
                    Log.w(TAG, "sync failed scope=${scope.value} msg=${env.message}")
                    return
                }

                Log.i(TAG, "[Sync] api returned scope=${scope.value} items=${resp.items.size} nextSince=${resp.nextSince} truncated=${resp.truncatedToSeq} hasMore=${resp.hasMore}")

                // Persist messages
                upsertItems(scope, resp.items, userId)

                // Save cursor: a positive truncatedToSeq wins; otherwise the cursor never moves backwards.
                val next = resp.truncatedToSeq?.takeIf { it > 0L } ?: maxOf(resp.nextSince, sinceSeq)
                Log.i(TAG, "[Sync] saveLocalMaxSeq scope=${scope.value} nextSince=$next")
                // Worked example: sinceSeq=100, nextSince=80 and no truncation saves 100; if
                // truncatedToSeq=90 it saves 90 instead.
                preferencesDataStore.saveLocalMaxSeq(scope.value, next)

                // 验证持久化
                val verify = preferencesDataStore.getLocalMaxSeq(scope.value)
                Log.i(TAG, "[Sync] verify scope=${scope.value} localMaxSeq=$verify")

                // Only hasMore=false ends the loop normally; otherwise the next pass requests the
                // following page.
                if (!resp.hasMore) return
            } catch (e: Exception) {
                // Rows and cursors saved by earlier passes stay in place; only the failing page is
                // lost until the next trigger.
                _lastSyncFailedAt.value = System.currentTimeMillis()
                Log.e(TAG, "sync scope=${scope.value} error full_stack:", e)
                return
            }
        }

        // The cursor stays at the last saved page, so a later trigger picks up from there.
        Log.w(TAG, "sync scope=${scope.value} hit max iterations=$MAX_SYNC_ITERATIONS")
    }

    /**
     * Writes the rows first, then rebuilds the session from the table: unread is recounted across
     * all stored rows and not just this batch, and lastSeq keeps the larger value, so an existing
     * 300 and a batch newest of 250 give 300.
     */
    private suspend fun upsertItems(scope: SyncScope, items: List<MessageItem>, userId: Long) {
        if (items.isEmpty()) return
        val entities = items.map { item -> toEntity(item, scope.value, userId) }
        messageDao.upsertAll(entities)

        // The items list was checked as non-empty, so this can't be null; the elvis only satisfies
        // the type.
        val newest = entities.maxByOrNull { it.seqId } ?: return
        val existing = sessionDao.get(userId, scope.value)
        val newUnread = messageDao.countUnread(userId, scope.value)
        Log.i(TAG, "[upsertItems] scope=${scope.value} userId=$userId existing=$existing newUnread=$newUnread latestSeq=${newest.seqId}")
        sessionDao.upsert(
            SessionEntity(
                userId = userId,
                scope = scope.value,
                unreadCount = newUnread,
                lastSeq = maxOf(existing?.lastSeq ?: 0L, newest.seqId),
                lastMsgSummary = newest.payloadJson.take(120),
                lastUpdatedAt = System.currentTimeMillis(),
            )
        )
    }

    /**
     * Only non-null fields go into the payload JSON, and a serialization failure stores "{}". A
     * blank msgId becomes scope:seq, such as "message:42", which gives the upsert a stable key. A
     * null isRead is stored as unread.
     */
    private fun toEntity(item: MessageItem, scopeValue: String, userId: Long): MessageEntity {
        val payloadJson = try {
            val obj = buildJsonObject {
                put("type", item.type)
                item.actorId?.let { put("actor_id", it) }
                item.actorUsername?.let { put("actor_username", it) }
                item.actorAvatar?.let { put("actor_avatar", it) }
                item.targetId?.let { put("target_id", it) }
                item.targetType?.let { put("target_type", it) }
                item.content?.let { put("content", it) }
                item.thumb?.let { put("thumb", it) }
                item.createdAt?.let { put("created_at", it) }
                item.payload?.let { put("payload", it) }
            }
            json.encodeToString(JsonElement.serializer(), obj)
        } catch (_: Exception) {
            "{}"
        }
        return MessageEntity(
            msgId = item.msgId.ifBlank { "$scopeValue:${item.seqId}" },
            seqId = item.seqId,
            userId = userId,
            scope = scopeValue,
            type = item.type,
            payloadJson = payloadJson,
            isRead = item.isRead ?: false,
            createdAt = parseCreatedAtMs(item),
        )
    }

    /**
     * The text must be an ISO local date-time with no offset and is read in the device's zone; a
     * value with an offset, a blank value or bad text falls back to the current time.
     */
    private fun parseCreatedAtMs(item: MessageItem): Long {
        return try {
            val s = item.createdAt
            if (s.isNullOrBlank()) System.currentTimeMillis()
            else LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        } catch (_: Exception) {
            System.currentTimeMillis()
        }
    }

    /**
     * 处理单条 WS 推送帧（new_msg / token_expiring / read_ack）。
     */
    internal suspend fun handleFrame(frame: WsFrame) {
        Log.i(TAG, "[WsFrame] type=${frame.type} raw=${frame.raw}")
        when (frame.type) {
            "token_expiring" -> {
                Log.i(TAG, "token_expiring received; fetch new ws short token and reconnect")
                // Launched because the reconnect waits on a network fetch and may replace the
                // socket that produces these frames.
                scope.launch {
                    reconnectWsShortToken()
                }
            }
            "new_msg" -> {
                // new_msg 帧字段：scope (message|notification|highlight), latest_seq
                val scopeName = (frame.raw["scope"] as? JsonPrimitive)?.contentOrNull
                // A missing or non-numeric latest_seq becomes 0, which triggerSyncIfBehind skips
                // whenever the saved cursor is 0 or more.
                val latestSeq = (frame.raw["latest_seq"] as? JsonPrimitive)?.contentOrNull?.toLongOrNull() ?: 0L
                val userId = userIdRef
                if (userId <= 0L) return
                Log.i(TAG, "[WsFrame] new_msg scope=$scopeName latestSeq=$latestSeq \u2192 triggerSync")
                // A missing or unknown scope syncs notifications and then messages.
                when (scopeName) {
                    "message" -> triggerSyncIfBehind(SyncScope.MESSAGE, latestSeq)
                    "notification" -> triggerSyncIfBehind(SyncScope.NOTIFICATION, latestSeq)
                    "highlight" -> {
                        // Highlights refresh only after onHighlightBookChanged has set a positive
                        // book id, which is its own cloud id. Refresh errors are swallowed.
                        val bookId = highlightBookId
                        if (bookId > 0L && userId > 0L) {
                            scope.launch {
                                runCatching { highlightRepository.refreshFromServer(userId, bookId, cloudBookId = bookId) }
                            }
                        }
                    }
                    else -> triggerSyncAll()
                }
            }
            "read_ack" -> {
                // read_ack 帧字段：scope (message|notification), read_seq_id
                val scopeName = (frame.raw["scope"] as? JsonPrimitive)?.contentOrNull ?: return
                // A frame that lacks either field is dropped.
                val readSeqId = (frame.raw["read_seq_id"] as? JsonPrimitive)?.contentOrNull?.toLongOrNull() ?: return
                val userId = userIdRef
                if (userId <= 0L) return
                val syncScope = SyncScope.from(scopeName)
                // Unlike markRead, this recounts unread from the table and sends nothing back to
                // the server.
                messageDao.markReadUpTo(syncScope.value, userId, readSeqId)
                // lastSeq comes from the highest local seq, or 0 when the scope has no rows, and
                // unread is recounted from the table.
                val localMaxSeq = messageDao.maxLocalSeq(syncScope.value, userId)
                sessionDao.upsert(
                    SessionEntity(
                        userId = userId,
                        scope = syncScope.value,
                        unreadCount = messageDao.countUnread(userId, syncScope.value),
                        lastSeq = localMaxSeq ?: 0L,
                        lastMsgSummary = null,
                        lastUpdatedAt = System.currentTimeMillis(),
                    )
                )
            }
            else -> {
                Log.d(TAG, "unknown frame type: ${frame.type}")
            }
        }
    }

    /**
     * Compares the announced seq with the saved cursor: latest 120 against a cursor of 120 is
     * skipped, while 121 syncs. The check runs before the mutex is taken.
     */
    private suspend fun triggerSyncIfBehind(scope: SyncScope, latestSeq: Long) {
        val localMax = preferencesDataStore.getLocalMaxSeq(scope.value)
        if (latestSeq <= localMax) return
        triggerSync(scope)
    }

    /**
     * Sets unread to 0 and lastSeq to readSeqId directly without a recount. The upload runs on the
     * repository scope, so this returns before the server call, and an upload failure is only
     * logged.
     */
    suspend fun markRead(scope: SyncScope, readSeqId: Long) {
        val userId = userIdRef
        if (userId <= 0L) return
        messageDao.markReadUpTo(scope.value, userId, readSeqId)
        sessionDao.upsert(
            SessionEntity(
                userId = userId,
                scope = scope.value,
                unreadCount = 0,
                lastSeq = readSeqId,
                lastMsgSummary = null,
                lastUpdatedAt = System.currentTimeMillis(),
            )
        )

        // Push read state to server (best-effort).
        this.scope.launch {
            try {
                messageSyncApi.read(
                    userId,
                    MessageReadRequest(
                        scope = scope.value,
                        readSeqId = readSeqId
                    )
                )
            } catch (e: Exception) {
                Log.w(TAG, "markRead upload failed scope=${scope.value}", e)
            }
        }
    }

    /**
     * Marks one row as read; when that row was the last unread one, the whole scope is marked read
     * up to the highest local seq and uploaded through markRead.
     */
    suspend fun markSingleRead(msgId: String, scope: SyncScope) {
        val userId = userIdRef
        if (userId <= 0L) return
        messageDao.updateIsRead(msgId, true)
        val newUnread = messageDao.countUnread(userId, scope.value)
        // The server only takes a high-water mark, so the whole scope is marked read there only
        // once no unread row is left; until then only the local unread count changes.
        if (newUnread > 0) {
            // Nothing changes when the scope has no session row yet.
            sessionDao.get(userId, scope.value)?.let { sessionDao.upsert(it.copy(unreadCount = newUnread)) }
            return
        }
        markRead(scope, messageDao.maxLocalSeq(scope.value, userId))
    }

    /**
     * Each loop goes through triggerSync, so it shares the mutexes with syncs started by frames;
     * the HIGHLIGHT loop refreshes the open book every 5 s while a book id is set. The map is
     * changed inside a launched coroutine, so the jobs exist only some time after this returns.
     */
    fun startPolling() {
        // Starts one polling job for every scope that has none yet.
        scope.launch {
            pollingMutex.lock()
            try {
                SyncScope.entries.forEach { s ->
                    if (pollingJobs[s] == null) {
                        pollingJobs[s] = scope.launch {
                            while (true) {
                                triggerSync(s)
                                delay(5_000L)
                            }
                        }
                    }
                }
            } finally {
                pollingMutex.unlock()
            }
        }
    }

    /**
     * Clearing the map lets a later startPolling create fresh jobs; like startPolling, the work
     * runs in a launched coroutine after the call returns.
     */
    fun stopPolling() {
        scope.launch {
            pollingMutex.lock()
            try {
                pollingJobs.values.forEach { it.cancel() }
                pollingJobs.clear()
            } finally {
                pollingMutex.unlock()
            }
        }
    }

    /**
     * 清除当前用户的所有本地消息与会话数据，并将各 scope 的 local_max_seq 重置为 0。
     */
    suspend fun clearAllForUser() {
        // Only the notification and message cursors are reset, since highlights keep no cursor;
        // nothing is sent to the server.
        val userId = userIdRef
        if (userId <= 0L) return
        messageDao.clearAll(userId)
        sessionDao.clearAll(userId)
        preferencesDataStore.saveLocalMaxSeq(SyncScope.NOTIFICATION.value, 0L)
        preferencesDataStore.saveLocalMaxSeq(SyncScope.MESSAGE.value, 0L)
    }

    /**
     * Sets the user id without binding a socket, which is enough to enable syncs and read marks.
     */
    fun setUserIdForTest(userId: Long) {
        userIdRef = userId
    }
}
