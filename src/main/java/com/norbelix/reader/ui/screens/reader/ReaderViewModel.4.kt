package com.norbelix.reader.ui.screens.reader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.AiStreamErrorCode
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.data.repository.VipRepository
import com.norbelix.reader.ui.screens.reader.render.Page
import com.norbelix.reader.ui.theme.ReaderTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ReaderViewModel(
    internal val preferencesDataStore: PreferencesDataStore,
    private val vipRepository: VipRepository,
) : ViewModel() {

    private val _preferencesState = MutableStateFlow(ReaderPreferencesState())

    internal val _uiState = MutableStateFlow(ReaderUiState())

    private val _isMember = MutableStateFlow(false)
    val isMember: StateFlow<Boolean> = _isMember.asStateFlow()

    internal val _networkErrorMessage = MutableStateFlow<String?>(null)
    val networkErrorMessage: StateFlow<String?> = _networkErrorMessage.asStateFlow()

    /**
     * The error code is reset too, so a later observer doesn't act on the dismissed error.
     */
    fun dismissNetworkError() {
        _networkErrorMessage.value = null
        _lastStreamErrorCode.value = AiStreamErrorCode.UNKNOWN
    }

    private val _lastStreamErrorCode = MutableStateFlow(AiStreamErrorCode.UNKNOWN)
    val lastStreamErrorCode: StateFlow<AiStreamErrorCode> = _lastStreamErrorCode.asStateFlow()

    private val _showVipHint = MutableStateFlow(false)
    val showVipHint: StateFlow<Boolean> = _showVipHint.asStateFlow()

    fun showVipHint() { _showVipHint.value = true }
    fun dismissVipHint() { _showVipHint.value = false }

    /**
     * Eagerly keeps the value current before the UI collects. Changes to other state fields don't
     * re-emit.
     */
    val pages: StateFlow<List<Page>> = _uiState
        .map { it.pages }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _prevChapterPages = MutableStateFlow<List<Page>>(emptyList())
    val prevChapterPages: StateFlow<List<Page>> = _prevChapterPages.asStateFlow()
    fun getPrevChapterPageCount(): Int = _prevChapterPages.value.size

    private val _nextChapterPages = MutableStateFlow<List<Page>>(emptyList())
    val nextChapterPages: StateFlow<List<Page>> = _nextChapterPages.asStateFlow()
    fun getNextChapterPageCount(): Int = _nextChapterPages.value.size

    val verticalList: StateFlow<VerticalChapterWindow.WindowList> = _uiState
        .map { it.verticalWindow.list }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, VerticalChapterWindow.WindowList())

    val verticalAlignPending: StateFlow<Boolean> = _uiState
        .map { it.verticalWindow.isPendingAlign }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val _currentPage: MutableStateFlow<Int> = MutableStateFlow(0)
    val currentPage: StateFlow<Int> = _currentPage.asStateFlow()

    /**
     * Once 64 events are waiting on slow collectors, emit suspends and tryEmit returns false. With
     * no collectors, events are not kept.
     */
    private val _pageTurnEvent = kotlinx.coroutines.flow.MutableSharedFlow<PageTurnEvent>(
        extraBufferCapacity = 64,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.SUSPEND
    )
    val pageTurnEvent: kotlinx.coroutines.flow.SharedFlow<PageTurnEvent> = _pageTurnEvent.asSharedFlow()

    val currentPageValue: Int get() = _currentPage.value


    private var currentBookContent: BookRepository.BookContent? = null

    private var chapterTextSnapshot: ChapterTextSnapshot? = null

    /**
     * Caches a single chapter's snapshot, so switching between chapters rebuilds it each time.
     * Returns null without caching when no book is loaded, the index is out of range, or the
     * chapter has no elements.
     */
    internal fun getOrRebuildSnapshot(chapterIndex: Int): ChapterTextSnapshot? {
        val current = chapterTextSnapshot
        if (current != null && current.chapterIndex == chapterIndex) return current
        val content = currentBookContent ?: return null
        val chapter = content.chapters?.getOrNull(chapterIndex) ?: return null
        val elements = chapter.elements ?: return null
        val snapshot = SentenceExtractor.buildSnapshot(chapterIndex, elements) ?: return null
        chapterTextSnapshot = snapshot
        return snapshot
    }

    @Volatile
    private var lastMembershipCheckMs: Long = 0L

    private fun checkMembershipStatus() {
        // The timestamp is set before the request starts, so a failed or still-running check also
        // blocks further checks for the next 5 seconds.
        lastMembershipCheckMs = System.currentTimeMillis()
        viewModelScope.launch {
            try {
                // With no stored user id, or one that isn't numeric, no request is made.
                val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull()
                    ?: return@launch
                val result = vipRepository.getVipStatus(userId)
                // On failure the previous membership value is kept, not reset to false.
                if (result.isSuccess) {
                    val status = result.getOrThrow()
                    _isMember.value = status.isMember
                }
            } catch (e: Exception) {
                android.util.Log.d("ReaderViewModel", "检查会员状态失败", e)
            }
        }
    }

    fun refreshMembershipIfNeeded() {
        val now = System.currentTimeMillis()
        // Skip when the last check was less than 5 seconds ago
        if (now - lastMembershipCheckMs < 5000L) return
        checkMembershipStatus()
    }




    private fun loadPreferences() {
        viewModelScope.launch {
            try {
                // Each setting is read once with first(), so later preference changes are not
                // picked up here.
                val fontSize = preferencesDataStore.fontSize.first()
                // A stored font id of null falls back to "serif".
                val fontId = preferencesDataStore.fontId.first() ?: "serif"
                val themeId = preferencesDataStore.getReadingThemeIdSync()
                val volumeKey = preferencesDataStore.isVolumeKeyEnabled.first()
                val lineHeight = preferencesDataStore.lineHeight.first()
                val pageTurnMode = preferencesDataStore.pageTurnMode.first()

                _preferencesState.value = ReaderPreferencesState(
                    fontSize = fontSize,
                    fontId = fontId,
                    theme = ReaderTheme.fromId(themeId),
                    volumeKey = volumeKey,
                    lineHeight = lineHeight,
                    pageTurnMode = pageTurnMode,
                )
                // Mirrors the preference values into the UI state so both flows agree.
                _uiState.value = _uiState.value.copy(
                    fontSize = fontSize,
                    fontId = fontId,
                    theme = ReaderTheme.fromId(themeId),
                    volumeKeyEnabled = volumeKey,
                    lineHeight = lineHeight,
                    pageTurnMode = pageTurnMode,
                )
            } catch (e: Exception) {
                // On failure, both states keep their earlier values.
                android.util.Log.e("ReaderViewModel", "加载偏好设置失败", e)
            }
        }
    }

}
