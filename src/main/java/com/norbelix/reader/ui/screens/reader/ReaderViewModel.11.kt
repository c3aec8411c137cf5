package com.norbelix.reader.ui.screens.reader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.data.repository.HighlightRepository
import com.norbelix.reader.data.repository.MessageSyncRepository
import com.norbelix.reader.data.repository.RemoteConfig
import com.norbelix.reader.ui.screens.reader.render.HighlightStyle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ReaderViewModel(
    private val preferencesDataStore: PreferencesDataStore,
    private val highlightRepository: HighlightRepository,
    private val remoteConfig: RemoteConfig,
    private val messageSyncRepository: MessageSyncRepository
) : ViewModel() {

    // ── UI State ──────────────────────────────────────────────────
    private val _uiState = MutableStateFlow(ReaderUiState())

    // ── 高亮列表 ──────────────────────────────────────────────────
    private val _highlights = MutableStateFlow<List<HighlightEntity>>(emptyList())

    /** 当前用户 id */
    private var currentUserId: Long = 0L
    /** 当前书籍云端 id（可空）*/
    private var currentCloudBookId: Long? = null

    /** 当前书籍 id */
    private var currentBookId: Long = 0L

    /**
     * 加载指定书籍的高亮：
     * - 启动高亮 Flow 监听
     * - 开启高亮同步时，后台触发 refreshFromServer 和 syncByBook
     */
    fun loadHighlights(bookId: Long, userId: Long? = null) {
        // A null userId keeps the previously set user rather than clearing it.
        if (userId != null) currentUserId = userId
        currentBookId = bookId
        // With no user (id 0 or negative), show an empty list and skip observing and syncing.
        if (currentUserId <= 0L) {
            _highlights.value = emptyList()
            return
        }
        // Only one collector may feed _highlights; otherwise an earlier book's flow would keep
        // overwriting the list.
        highlightJob?.cancel()
        highlightJob = viewModelScope.launch {
            highlightRepository.observeByBook(currentUserId, bookId).collect { list ->
                _highlights.value = list
            }
        }
        // 后台同步：不阻断 UI，失败忽略
        if (remoteConfig.enableHighlightSync) {
            messageSyncRepository.onHighlightBookChanged(bookId)
            // Read once so both background calls get the same cloud id even if the field changes
            // meanwhile.
            val cloudId = currentCloudBookId
            // Refresh and sync run concurrently, and runCatching drops any failure, so the UI
            // never waits on or sees errors.
            viewModelScope.launch { runCatching { highlightRepository.refreshFromServer(currentUserId, bookId, cloudId) } }
            viewModelScope.launch { runCatching { highlightRepository.syncByBook(currentUserId, bookId, cloudId) } }
        }
    }
    fun clearHighlights() {
        highlightJob?.cancel()
        highlightJob = null
        // Also clears the pending uuid, so later panel changes stop updating any highlight.
        _highlights.value = emptyList()
        _uiState.value = _uiState.value.copy(
            showHighlightStylePanel = false,
            pendingHighlightClientUuid = null
        )
    }
    fun openHighlightStylePanel() {
        val state = _uiState.value
        if (state.selectedSliceItemIndex < 0) return
        viewModelScope.launch { openHighlightStylePanelBody(state, this@ReaderViewModel) }
    }

    fun setHighlightPanelStyle(style: HighlightStyle) {
        val state = _uiState.value
        _uiState.value = state.copy(panelHighlightStyle = style.name)
        // Without a pending highlight only the panel state changes; nothing is written to the
        // repository.
        val uuid = state.pendingHighlightClientUuid ?: return
        viewModelScope.launch {
            // A failure to save the last style does not stop the highlight update.
            runCatching {
                preferencesDataStore.saveHighlightLastStyle(style.name)
            }
            highlightRepository.updateStyleColor(
                currentUserId,
                currentBookId,
                uuid,
                style.name,
                state.panelHighlightColor,
                remoteConfig.enableHighlightSync,
                currentCloudBookId
            )
        }
    }

    fun setHighlightPanelColor(color: String) {
        val state = _uiState.value
        _uiState.value = state.copy(panelHighlightColor = color)
        val uuid = state.pendingHighlightClientUuid ?: return
        viewModelScope.launch {
            runCatching {
                preferencesDataStore.saveHighlightLastColor(color)
            }
            // 样式名无法解析时回退为 MARKER
            val style = runCatching {
                HighlightStyle.valueOf(state.panelHighlightStyle)
            }.getOrDefault(HighlightStyle.MARKER)
            highlightRepository.updateStyleColor(
                currentUserId,
                currentBookId,
                uuid,
                style.name,
                color,
                remoteConfig.enableHighlightSync,
                currentCloudBookId
            )
        }
    }
    private var highlightJob: Job? = null
}
