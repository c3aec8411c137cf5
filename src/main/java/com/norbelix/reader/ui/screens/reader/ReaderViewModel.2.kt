package com.norbelix.reader.ui.screens.reader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.BookApi
import com.norbelix.reader.data.api.DictionaryApi
import com.norbelix.reader.data.api.SentenceAnalysisApi
import com.norbelix.reader.data.api.SentenceCommentApi
import com.norbelix.reader.data.api.SentenceCommentRecord
import com.norbelix.reader.data.api.SentenceCommentReplyRecord
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.cache.SearchResultCache
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.HighlightDao
import com.norbelix.reader.data.local.db.ReadingProgressDao
import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.data.model.AiStreamErrorCode
import com.norbelix.reader.data.model.WordSearchResult
import com.norbelix.reader.data.repository.AiStreamingRepository
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.data.repository.HighlightRepository
import com.norbelix.reader.data.repository.MessageSyncRepository
import com.norbelix.reader.data.repository.RemoteConfig
import com.norbelix.reader.data.repository.RemoteDictionaryRepository
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository
import com.norbelix.reader.data.repository.VipRepository
import com.norbelix.reader.ui.screens.reader.render.HighlightRenderModel
import com.norbelix.reader.ui.screens.reader.render.Page
import com.norbelix.reader.util.TtsManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Holds reader, search, highlight, AI analysis and comment state for one reader screen. Each
 * mutable flow is written only inside this class and exposed read-only.
 */
@HiltViewModel
class ReaderViewModel @Inject constructor(
    private val bookApi: BookApi,
    private val userApi: UserApi,
    private val dictionaryApi: DictionaryApi,
    private val preferencesDataStore: PreferencesDataStore,
    private val bookRepository: BookRepository,
    private val dictionaryRepository: UnifiedDictionaryRepository,
    private val remoteDictionaryRepository: RemoteDictionaryRepository,
    private val searchResultCache: SearchResultCache,
    private val ttsManager: TtsManager,
    private val readingProgressDao: ReadingProgressDao,
    private val aiStreamingRepository: AiStreamingRepository,
    private val sentenceAnalysisApi: SentenceAnalysisApi,
    private val sentenceCommentApi: SentenceCommentApi,
    private val vipRepository: VipRepository,
    private val highlightRepository: HighlightRepository,
    private val highlightDao: HighlightDao,
    private val remoteConfig: RemoteConfig,
    private val messageSyncRepository: MessageSyncRepository
) : ViewModel() {

    // ==================== 搜索状态 ====================
    private val _searchQuery = MutableStateFlow("")

    private val _searchResults = MutableStateFlow<List<WordSearchResult>>(emptyList())
    private val searchResults: StateFlow<List<WordSearchResult>> = _searchResults.asStateFlow()

    private val _searchLoading = MutableStateFlow(false)
    private val searchLoading: StateFlow<Boolean> = _searchLoading.asStateFlow()

    private val _searchError = MutableStateFlow<String?>(null)
    private val searchError: StateFlow<String?> = _searchError.asStateFlow()

    /** TTS 是否正在播放 */
    private val isPlayingAudio: StateFlow<Boolean> = ttsManager.isPlaying

    /** 生词是否已添加到生词本（用于 UI 显示） */
    private val _wordAddedToVocabulary = MutableStateFlow(false)
    private val wordAddedToVocabulary: StateFlow<Boolean> = _wordAddedToVocabulary.asStateFlow()

    // ==================== 阅读状态 ====================
    private val _readerState = MutableStateFlow<ReaderState>(ReaderState.Loading)
    private val readerState: StateFlow<ReaderState> = _readerState.asStateFlow()
    /**
     * 写 server 的协程作用域。生命周期独立于 viewModelScope，不会随 ViewModel 一起取消。
     */
    private val flushServerScope = kotlinx.coroutines.CoroutineScope(
        kotlinx.coroutines.SupervisorJob() +
            kotlinx.coroutines.Dispatchers.IO
    )

    private val _preferencesState = MutableStateFlow(ReaderPreferencesState())
    private val preferencesState: StateFlow<ReaderPreferencesState> = _preferencesState.asStateFlow()

    // ==================== UI 状态 ====================
    private val _highlights = MutableStateFlow<List<HighlightEntity>>(emptyList())
    private val highlights: StateFlow<List<HighlightEntity>> = _highlights.asStateFlow()

    private val _uiState = MutableStateFlow(ReaderUiState())
    private val uiState: StateFlow<ReaderUiState> = _uiState.asStateFlow()

    private val _currentPosition = MutableStateFlow<ReaderPosition?>(null)
    private val currentPosition: StateFlow<ReaderPosition?> = _currentPosition.asStateFlow()

    /**
     * Keyed by chapter index. An index missing from the map counts as not loaded by
     * currentHighlightsForChapter.
     */
    private val _chapterLoadStates = MutableStateFlow<Map<Int, ChapterLoadState>>(emptyMap())
    /**
     * Read-only view of the per-chapter load states kept in _chapterLoadStates.
     */
    private val chapterLoadStates: StateFlow<Map<Int, ChapterLoadState>> = _chapterLoadStates.asStateFlow()

    // ==================== AI 解析状态 ====================
    private val _analyzedSentences = MutableStateFlow<List<AnalyzedSentence>>(emptyList())
    /** 解析结果列表 */
    private val analyzedSentences: StateFlow<List<AnalyzedSentence>> = _analyzedSentences.asStateFlow()

    /** 用户选择的 AI 解析模型 */
    private val selectedAiModel: StateFlow<String> = preferencesDataStore.aiAnalysisModelFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, "qwen2.5")

    // 历史弹窗状态
    private val _historyDialogState = MutableStateFlow<HistoryDialogState>(HistoryDialogState.Hidden)
    private val historyDialogState: StateFlow<HistoryDialogState> = _historyDialogState.asStateFlow()

    private val _sentenceComments = MutableStateFlow<List<SentenceCommentRecord>>(emptyList())
    private val sentenceComments: StateFlow<List<SentenceCommentRecord>> = _sentenceComments.asStateFlow()

    private val _commentInput = MutableStateFlow("")
    private val commentInput: StateFlow<String> = _commentInput.asStateFlow()

    private val _dialogTabIndex = MutableStateFlow(0)
    val dialogTabIndex: StateFlow<Int> = _dialogTabIndex.asStateFlow()
    private val _aiSheetTabIndex = MutableStateFlow(0)
    private val aiSheetTabIndex: StateFlow<Int> = _aiSheetTabIndex.asStateFlow()

    private val _isMember = MutableStateFlow(false)
    private val isMember: StateFlow<Boolean> = _isMember.asStateFlow()

    // 回复相关 state
    private val _commentReplies = MutableStateFlow<Map<Long, List<SentenceCommentReplyRecord>>>(emptyMap())
    /**
     * Replies are grouped by the id of the comment they answer.
     */
    private val commentReplies: StateFlow<Map<Long, List<SentenceCommentReplyRecord>>> = _commentReplies.asStateFlow()
    private val _replyInput = MutableStateFlow("")
    private val replyInput: StateFlow<String> = _replyInput.asStateFlow()
    private val _activeReplyCommentId = MutableStateFlow<Long?>(null)
    /**
     * Null means no comment is currently being replied to.
     */
    private val activeReplyCommentId: StateFlow<Long?> = _activeReplyCommentId.asStateFlow()

    // 内容违规提示
    private val _contentViolationMessage = MutableStateFlow<String?>(null)
    private val contentViolationMessage: StateFlow<String?> = _contentViolationMessage.asStateFlow()

    // 网络错误提示
    private val _networkErrorMessage = MutableStateFlow<String?>(null)
    private val networkErrorMessage: StateFlow<String?> = _networkErrorMessage.asStateFlow()

    // AI 流式请求的错误码
    private val _lastStreamErrorCode = MutableStateFlow(AiStreamErrorCode.UNKNOWN)
    /**
     * Starts at UNKNOWN until a stream request reports an error code.
     */
    private val lastStreamErrorCode: StateFlow<AiStreamErrorCode> = _lastStreamErrorCode.asStateFlow()

    // VIP 提示
    private val _showVipHint = MutableStateFlow(false)
    private val showVipHint: StateFlow<Boolean> = _showVipHint.asStateFlow()

    // ==================== 分页状态 ====================
    // 当前章节的分页结果
    private val _pages = MutableStateFlow<List<Page>>(emptyList())
    val pages: StateFlow<List<Page>> = _pages.asStateFlow()

    // ==================== 跨章翻页预加载状态 ====================
    // 前一章 / 后一章的分页结果
    private val _prevChapterPages = MutableStateFlow<List<Page>>(emptyList())
    /**
     * Pages of the chapter before the current one, kept so a page turn can cross the chapter
     * boundary.
     */
    val prevChapterPages: StateFlow<List<Page>> = _prevChapterPages.asStateFlow()

    private val _nextChapterPages = MutableStateFlow<List<Page>>(emptyList())
    /**
     * Pages of the chapter after the current one, kept for the same cross-chapter page turn.
     */
    val nextChapterPages: StateFlow<List<Page>> = _nextChapterPages.asStateFlow()

    // ==================== 垂直滚动（章节缝合） ====================
    // verticalList：垂直滚动模式下多个章节缝合后的页列表。
    private val verticalWindow: VerticalChapterWindow = VerticalChapterWindow()
    private val _verticalList = MutableStateFlow(VerticalChapterWindow.WindowList.EMPTY)
    /**
     * Built from verticalWindow. Starts as WindowList.EMPTY before any chapter is stitched.
     */
    val verticalList: StateFlow<VerticalChapterWindow.WindowList> = _verticalList.asStateFlow()

    // verticalAlignPending：缝合列表重建后是否需要重新对齐滚动位置。
    private val _verticalAlignPending = MutableStateFlow(false)
    /**
     * Stays true after the stitched list is rebuilt until the scroll position is realigned.
     */
    val verticalAlignPending: StateFlow<Boolean> = _verticalAlignPending.asStateFlow()

    // 拉取正在进行中的 chapterIndex 集合（避免并发重复拉取同一章）
    private val verticalFetching = mutableSetOf<Int>()

    // 拉取失败的 chapterIndex 集合（避免反复重试失败章节）
    private val verticalFailed: MutableSet<Int> = mutableSetOf()

    // 并发度为 1 的 dispatcher，使布局任务串行执行。
    private val verticalLayoutDispatcher = kotlinx.coroutines.Dispatchers.Default.limitedParallelism(1)

    // ==================== 阅读器状态 ====================
    private val _currentPage = MutableStateFlow(0)
    /**
     * Page index within _pages for the current chapter, starting at 0.
     */
    val currentPage: StateFlow<Int> = _currentPage.asStateFlow()

    /** 翻页结果事件 */
    private val _pageTurnEvent = MutableSharedFlow<PageTurnEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.SUSPEND
    )
    /**
     * With no collector, emits are dropped because replay is 0. With a collector, one event can
     * wait in the buffer; a second emit suspends until it is taken, and tryEmit returns false
     * while the buffer is full.
     */
    private val pageTurnEvent: SharedFlow<PageTurnEvent> = _pageTurnEvent.asSharedFlow()

    /**
     * Property initializers and init blocks run in declaration order, so
     * currentHighlightsForChapter, declared below, is still unset while this block runs. Code
     * reached from loadPreferences() must not read it.
     */
    init {
        // 加载设置
        loadPreferences()

        // 从 DataStore 读取上次面板使用的样式/颜色
        viewModelScope.launch {
            // 读取失败时视为 null，沿用当前值
            val style = runCatching { preferencesDataStore.getHighlightLastStyleSync() }.getOrNull()
            // Style and colour are read independently, so one failed read does not discard the
            // other.
            val color = runCatching { preferencesDataStore.getHighlightLastColorSync() }.getOrNull()
            // When both reads yield null, _uiState is left untouched and no new state is emitted.
            if (style != null || color != null) {
                // Each null field falls back to the panel value already in _uiState, so a partial
                // result only overrides what was actually read.
                _uiState.value = _uiState.value.copy(
                    panelHighlightStyle = style ?: _uiState.value.panelHighlightStyle,
                    panelHighlightColor = color ?: _uiState.value.panelHighlightColor
                )
            }
        }
    }

    /**
     * 按章节过滤并转换为渲染模型。
     * 章节未加载时返回空列表。
     */
    private val currentHighlightsForChapter: StateFlow<List<HighlightRenderModel>> = combine(
        _highlights, _uiState, _chapterLoadStates
    ) { allHighlights, state, chapterLoadStates ->
        if (chapterLoadStates[state.currentChapterIndex] != ChapterLoadState.Loaded) {
            // Any state other than Loaded, including a chapter index with no entry in the map,
            // yields no highlights for the current chapter.
            emptyList()
        }
        else buildHighlightRenderModels(allHighlights, state.currentChapterIndex)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
}
