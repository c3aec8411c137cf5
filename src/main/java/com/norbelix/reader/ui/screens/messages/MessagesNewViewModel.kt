/*
 * Serves the message screen for the user id held in preferences, with a notification tab and a
 * message tab. The selected tab and the stored user id together choose which Room rows `messages`
 * observes, and the user id alone drives `sessions`. The init block also hands each numeric user
 * id to the sync repository. The mark-read and refresh actions turn the current tab into a
 * `SyncScope` and pass the work to that repository.
 */
package com.norbelix.reader.ui.screens.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.MessageDao
import com.norbelix.reader.data.local.db.SessionDao
import com.norbelix.reader.data.local.entity.MessageEntity
import com.norbelix.reader.data.local.entity.SessionEntity
import com.norbelix.reader.data.repository.MessageSyncRepository
import com.norbelix.reader.data.repository.MessageSyncRepository.SyncScope
import com.norbelix.reader.network.WebSocketClient

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class MessagesNewViewModel @Inject constructor(
    private val messageDao: MessageDao,
    private val sessionDao: SessionDao,
    private val messageSyncRepository: MessageSyncRepository,
    private val webSocketClient: WebSocketClient,
    private val preferencesDataStore: PreferencesDataStore,
) : ViewModel() {

    /**
     * Each tab's scope string is the key that `messageDao` queries filter on.
     */
    enum class Tab(val scope: String) {
        NOTIFICATION("notification"),
        MESSAGE("message"),
    }

    /**
     * Starts on NOTIFICATION, and each new value restarts the `messages` query through
     * `transformLatest`.
     */
    private val _selectedTab = MutableStateFlow(Tab.NOTIFICATION)
    val selectedTab: StateFlow<Tab> = _selectedTab.asStateFlow()

    /** 按当前 Tab + 用户读 Room（反应式，最多 200 条） */
    val messages: StateFlow<List<MessageEntity>> = combine(_selectedTab, preferencesDataStore.userId) { tab, uid ->
        Pair(tab, uid?.toLongOrNull() ?: 0L)
    }.transformLatest { (tab, uid) ->
        if (uid <= 0) emit(emptyList())
        else emitAll(messageDao.observeByScope(tab.scope, uid, 200))
    }.stateIn(
        viewModelScope, SharingStarted.Eagerly, emptyList()
    )

    /** 会话列表 */
    val sessions: StateFlow<List<SessionEntity>> =
        preferencesDataStore.userId
            .transformLatest { uidStr ->
                val uid = uidStr?.toLongOrNull() ?: 0L
                // A null or non-numeric id becomes 0 and yields an empty list; when the id
                // changes, `transformLatest` cancels the previous DAO subscription.
                if (uid <= 0) emit(emptyList())
                else emitAll(sessionDao.observeByUserId(uid))
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** 连接状态 */
    val connectionState: StateFlow<WebSocketClient.ConnectionState> =
        webSocketClient.connectionState.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            WebSocketClient.ConnectionState.DISCONNECTED,
        )

    /**
     * Collects for the ViewModel's whole life. Values that do not parse as numbers are skipped, so
     * the repository keeps the last valid id.
     */
    init {
        // 从 PreferencesDataStore 加载 userId
        viewModelScope.launch {
            preferencesDataStore.userId.collect { uidStr ->
                uidStr?.toLongOrNull()?.let { messageSyncRepository.setUserIdForTest(it) }
            }
        }
    }

    fun selectTab(tab: Tab) {
        _selectedTab.value = tab
    }

    /** 标记当前 Tab 全部已读（maxSeq） */
    fun markTabRead() {
        viewModelScope.launch {
            val tab = _selectedTab.value
            // Reads the id once rather than from the flow, and does nothing when no numeric id is
            // stored.
            val uid = preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: return@launch
            // 从本地库取当前 Tab 的最大 seq
            val maxSeq = messageDao.maxLocalSeq(tab.scope, uid) ?: 0L
            // A null or zero max seq sends no request; for example, local seqs 3, 7 and 12 lead to
            // `markRead(scope, 12)`.
            if (maxSeq > 0) {
                val scope = if (tab == Tab.NOTIFICATION)
                    SyncScope.NOTIFICATION else SyncScope.MESSAGE
                messageSyncRepository.markRead(scope, maxSeq)
            }
        }
    }

    /** 单条消息标记已读 */
    fun markSingleRead(msgId: String) {
        // The scope comes from the tab selected when the coroutine runs, not from the message
        // itself.
        viewModelScope.launch {
            val tab = _selectedTab.value
            val scope = if (tab == Tab.NOTIFICATION)
                SyncScope.NOTIFICATION else SyncScope.MESSAGE
            messageSyncRepository.markSingleRead(msgId, scope)
        }
    }

    /** 手动刷新当前 Tab */
    fun refresh() {
        // Syncs only the current tab; new rows reach the UI through the Room-backed `messages`
        // flow rather than through a return value.
        viewModelScope.launch {
            val tab = _selectedTab.value
            val scope = if (tab == Tab.NOTIFICATION)
                SyncScope.NOTIFICATION else SyncScope.MESSAGE
            messageSyncRepository.triggerSync(scope)
        }
    }
}
