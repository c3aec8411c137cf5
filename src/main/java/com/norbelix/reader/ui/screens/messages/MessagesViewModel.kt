/*
 * Drives the messages screen: the selected tab and the stored user id pick a Room query by scope
 * ("notification" or "message") and, for notification tabs, a type. Each row becomes a
 * NotificationItem by reparsing its payloadJson. The list, the tab and a refreshing flag are
 * combined into uiState. Sync calls from init, loadNotifications and refresh swallow failures, so
 * the screen keeps showing what is already in the database, and later Room updates reach the list
 * through the observed flows. Read marking finds rows by seqId or by a per-scope max sequence and
 * passes them to the repository.
 */
package com.norbelix.reader.ui.screens.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.MessageDao
import com.norbelix.reader.data.local.entity.MessageEntity
import com.norbelix.reader.data.model.NotificationItem
import com.norbelix.reader.data.repository.MessageSyncRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

@HiltViewModel
class MessagesViewModel @Inject constructor(
    private val messageDao: MessageDao,
    private val messageSyncRepository: MessageSyncRepository,
    private val preferencesDataStore: PreferencesDataStore,
    private val json: Json
) : ViewModel() {

    // 0=全部 / 1=点赞 / 2=评论 / 3=关注 / 4=私信
    private val _selectedTab = MutableStateFlow(0)
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()

    /**
     * True only while refresh() runs its sync; init and loadNotifications never set it.
     */
    private val _isRefreshing = MutableStateFlow(false)

    /**
     * 消息列表（Room 数据源），按当前 tab 切换 scope+type 组合。
     * 通知走 scope="notification"，私信走 scope="message"；
     * type 用于通知的二级过滤（LIKE/COMMENT/FOLLOW）。
     *
     * 全部 tab：合并 notification + message。
     */
    val messages: StateFlow<List<NotificationItem>> = combine(
        _selectedTab,
        preferencesDataStore.userId
    ) { tab, userIdStr -> tab to (userIdStr?.toLongOrNull() ?: 0L) }
        .flatMapLatest { (tab, userId) ->
            if (userId <= 0L) {
                // A missing or non-numeric user id becomes 0, so without a logged-in user the list
                // is empty and Room is never queried.
                flowOf(emptyList())
            } else {
                // Any index outside 1..4 also yields a null scope and falls into the merged
                // all-tab branch.
                val scope = tabToScope(tab)
                val typeFilter = tabToType(tab)
                // Each scope is capped at 200 rows, so the merged list holds at most 400 and is
                // re-sorted newest first by createdAt.
                if (scope == null) {
                    // 全部 tab：合并两类
                    combine(
                        messageDao.observeByScope("notification", userId, 200),
                        messageDao.observeByScope("message", userId, 200)
                    ) { notif, msg -> (notif + msg).sortedByDescending { it.createdAt } }
                } else {
                    val entries = messageDao.observeByScope(scope, userId, 200)
                    // notification scope 下用 type 二级过滤
                    if (scope == "notification" && typeFilter != null) {
                        // The type filter runs after the 200-row cap, so the LIKE tab shows only
                        // the LIKE rows among the 200 notification rows the DAO returns, not 200
                        // likes.
                        entries.map { rows -> rows.filter { row -> row.type == typeFilter } }
                    } else {
                        entries
                    }
                }
            }
        }
        .map { list ->
            list.map { it.toNotificationItem() }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * isLoading and hasMore are always false here, because the list comes only from the local
     * database; Eagerly sharing keeps collection running for the ViewModel's whole lifetime.
     */
    val uiState: StateFlow<MessagesUiState> = combine(
        messages,
        _selectedTab,
        _isRefreshing
    ) { messages, tab, refreshing ->
        MessagesUiState(
            isLoading = false,
            isRefreshing = refreshing,
            notifications = messages,
            selectedTab = tab,
            hasMore = false
        )
    }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = MessagesUiState()
        )

    init {
        // 进入页面时触发一次 syncAll，把 DB 填充/刷新
        viewModelScope.launch {
            // Without a stored user id the initial sync is skipped entirely.
            val userId = preferencesDataStore.userId.first()?.toLongOrNull() ?: return@launch
            // The id is given to the repository before the first sync call.
            messageSyncRepository.setUserIdForTest(userId)
            try {
                messageSyncRepository.triggerSyncAll()
            } catch (e: Exception) {
                // 同步失败时沿用本地数据
            }
        }
    }

    fun selectTab(tabIndex: Int) {
        // A new tab value makes flatMapLatest in messages cancel the old Room query and start the
        // one for this tab.
        _selectedTab.value = tabIndex
    }

    // -------- Action --------

    fun loadNotifications() {
        viewModelScope.launch {
            try {
                messageSyncRepository.triggerSyncAll()
            } catch (e: Exception) {
                // 同步失败时沿用本地数据
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // The flag is set before the sync and reset in finally, so the indicator clears
            // whether the sync succeeds, fails or is cancelled.
            _isRefreshing.value = true
            try {
                messageSyncRepository.triggerSyncAll()
            } catch (e: Exception) {
                // 同步失败时沿用本地数据
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    fun markAsRead(notificationId: Long) {
        // notificationId 即 NotificationItem.id（seqId）
        viewModelScope.launch {
            // Only this row is marked, in its own scope (a private message is in "message" on every tab).
            val userId = preferencesDataStore.userId.first()?.toLongOrNull() ?: return@launch
            // The UI id is the seqId, but the repository needs the row's msgId and scope, so
            // notification rows are searched first and then message rows. If no row matches,
            // nothing is marked.
            val row = listOf("notification", "message").firstNotNullOfOrNull { s ->
                messageDao.getByScope(s, userId).firstOrNull { it.seqId == notificationId }
            } ?: return@launch
            try {
                messageSyncRepository.markSingleRead(row.msgId, MessageSyncRepository.SyncScope.from(row.scope))
            } catch (e: Exception) {
                // 忽略标记失败
            }
        }
    }

    fun markAllAsRead() {
        viewModelScope.launch {
            val userId = preferencesDataStore.userId.first()?.toLongOrNull() ?: return@launch
            val tab = _selectedTab.value
            val scope = tabToScope(tab)
            // On the all tab both scopes are marked. On tabs 1 to 3 the whole notification scope
            // is marked, not only rows of that tab's type.
            val scopes = if (scope == null) listOf(
                MessageSyncRepository.SyncScope.NOTIFICATION,
                MessageSyncRepository.SyncScope.MESSAGE
            ) else listOf(MessageSyncRepository.SyncScope.from(scope))
            scopes.forEach { s ->
                val maxSeq = messageDao.maxLocalSeq(s.value, userId) ?: 0L
                // A scope with no local rows gives null, which becomes 0 and is skipped. Each
                // scope's call has its own try, so a failure in one does not stop the other.
                if (maxSeq > 0L) {
                    try {
                        messageSyncRepository.markRead(s, maxSeq)
                    } catch (e: Exception) {
                        // 忽略标记失败
                    }
                }
            }
        }
    }

    // -------- 内部映射 --------

    private fun tabToScope(tabIndex: Int): String? = when (tabIndex) {
        0 -> null
        1, 2, 3 -> "notification"  // 点赞/评论/关注
        4 -> "message"             // 私信
        else -> null
    }

    /**
     * These strings are compared with MessageEntity.type in messages.
     */
    private fun tabToType(tabIndex: Int): String? = when (tabIndex) {
        1 -> "LIKE"
        2 -> "COMMENT"
        3 -> "FOLLOW"
        else -> null  // 全部 / 私信 不用二级过滤
    }

    /**
     * 把 payloadJson 反向解析回 NotificationItem 数据模型（UI 层无需感知 Room）；
     * 解析失败时各字段取默认值。
     */
    private fun MessageEntity.toNotificationItem(): NotificationItem {
        // If the JSON is malformed or its root is not an object, obj is null and every field falls
        // back: the entity's own type, actorId 0 and the name "用户0". With actor_id 42 and no
        // actor_username, the name is "用户42".
        val obj = runCatching { json.parseToJsonElement(payloadJson) }.getOrNull() as? JsonObject
        return NotificationItem(
            id = seqId,
            type = obj?.str("type") ?: type,
            actorId = obj?.long("actor_id") ?: 0L,
            actorUsername = obj?.str("actor_username") ?: "用户${obj?.long("actor_id") ?: 0L}",
            actorAvatar = obj?.str("actor_avatar"),
            targetId = obj?.long("target_id"),
            targetType = obj?.str("target_type"),
            targetContent = obj?.str("content"),
            targetThumb = obj?.str("thumb"),
            read = isRead,
            createdAt = obj?.str("created_at")
        )
    }

    /**
     * A missing key, a nested object or array, or JSON null all give null.
     */
    private fun JsonObject?.str(key: String): String? =
        (this?.get(key) as? JsonPrimitive)?.contentOrNull

    /**
     * Parses the primitive's text, so both 42 and "42" give 42, while "abc" or 1.5 give null.
     */
    private fun JsonObject?.long(key: String): Long? =
        (this?.get(key) as? JsonPrimitive)?.longOrNull

    fun clearError() { /* no-op */ }

    fun clearSnackbar() { /* no-op */ }
    fun loadMore() { /* no-op */ }

    /**
     * One entry per tab index 0..4, with null for the all tab.
     */
    companion object {
        /** Tab → 消息类型映射 */
        val TAB_TYPES = listOf(null, "LIKE", "COMMENT", "FOLLOW", "MESSAGE")
    }
}
