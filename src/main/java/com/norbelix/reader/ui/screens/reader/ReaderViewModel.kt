package com.norbelix.reader.ui.screens.reader

import androidx.compose.ui.text.TextMeasurer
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
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Holds all state for one reader screen: text and pages, word search, AI analysis, sentence
 * comments, highlights, membership and speech. Each dependency is passed in through the
 * constructor.
 */
class ReaderViewModel(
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
    @Volatile
    private var lastMembershipCheckMs = 0L

    // 详情
    private var currentBookContent: BookRepository.BookContent? = null

    private var bookId: String? = null

    private var currentBookId: Long = 0L
    private var currentCloudBookId: Long? = null
    private var currentUserId: Long = 0L
    private var pendingHighlightUserId: Long = 0L

    private var accumulatedDuration: Int = 0
    private var readingStartTime: Long = 0L

    @Volatile
    private var isForegroundActive = false
    private var isNavigatingBackward = false
    private var skipNextPagination = false

    /**
     * All three start as null until a chapter's text and pagination are recorded.
     */
    private var chapterTextSnapshot: ChapterTextSnapshot? = null
    private var paginatedChapterIndex: Int? = null
    private var restoredPageIndex: Int? = null

    /**
     * Job handles start as null until the matching task is launched. Keeping the handle lets that
     * task be cancelled or checked later.
     */
    private var aiAnalysisJob: Job? = null
    private var aiTranslationJob: Job? = null
    private var cloudBookIdJob: Job? = null
    private var durationTimerJob: Job? = null
    private var highlightJob: Job? = null
    private var progressSaveJob: Job? = null
    private var recordRegenJob: Job? = null
    private var searchJob: Job? = null
    private var verticalLayoutJob: Job? = null
    private var verticalWatchJob: Job? = null

    private var verticalLayoutSpec: VerticalLayoutSpec? = null
    private var verticalMeasurer: TextMeasurer? = null

    // ==================== 选词搜索 ====================
    private val _searchQuery = MutableStateFlow("")
    private val _searchResults = MutableStateFlow<List<WordSearchResult>>(emptyList())
    /**
     * Each private mutable flow in this class is exposed only through a read-only asStateFlow or
     * asSharedFlow view, so only this class can change the values.
     */
    val searchResults: StateFlow<List<WordSearchResult>> = _searchResults.asStateFlow()

    private val _searchLoading = MutableStateFlow(false)
    val searchLoading: StateFlow<Boolean> = _searchLoading.asStateFlow()

    private val _searchError = MutableStateFlow<String?>(null)
    val searchError: StateFlow<String?> = _searchError.asStateFlow()

    /**
     * Exposes the TtsManager flow directly, so its value comes from that manager, not from this
     * class.
     */
    val isPlayingAudio: StateFlow<Boolean> = ttsManager.speakingFlow

    // Toast
    private val _wordAddedToVocabulary = MutableStateFlow(false)
    val wordAddedToVocabulary: StateFlow<Boolean> = _wordAddedToVocabulary.asStateFlow()

    // 阅读状态
    private val _readerState = MutableStateFlow(ReaderState())
    val readerState: StateFlow<ReaderState> = _readerState.asStateFlow()

    /**
     * A separate scope, not viewModelScope, so work launched here is not cancelled when the
     * ViewModel is cleared. The SupervisorJob keeps one failed child from cancelling the others.
     */
    @Suppress("OPT_IN_USAGE")
    private val flushServerScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val _preferencesState = MutableStateFlow(ReaderPreferencesState())
    val preferencesState: StateFlow<ReaderPreferencesState> = _preferencesState.asStateFlow()

    // 阅读页高亮列表
    private val _highlights = MutableStateFlow<List<HighlightEntity>>(emptyList())
    val highlights: StateFlow<List<HighlightEntity>> = _highlights.asStateFlow()

    // UI 状态
    private val _uiState = MutableStateFlow(ReaderUiState())
    val uiState: StateFlow<ReaderUiState> = _uiState.asStateFlow()

    // 当前位置
    private val _currentPosition = MutableStateFlow(ReaderPosition())
    val currentPosition: StateFlow<ReaderPosition> = _currentPosition.asStateFlow()

    // 每章加载状态（供占位/重试使用）
    private val _chapterLoadStates = MutableStateFlow<Map<Int, ChapterLoadState>>(emptyMap())
    val chapterLoadStates: StateFlow<Map<Int, ChapterLoadState>> = _chapterLoadStates.asStateFlow()

    // AI 分析
    private val _analyzedSentences = MutableStateFlow<List<AnalyzedSentence>>(emptyList())
    val analyzedSentences: StateFlow<List<AnalyzedSentence>> = _analyzedSentences.asStateFlow()

    // AI 模型选择
    val selectedAiModel: StateFlow<String> = preferencesDataStore.selectedAiModel
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "stream")

    // AI 分析历史
    private val _historyDialogState = MutableStateFlow(HistoryDialogState())
    val historyDialogState: StateFlow<HistoryDialogState> = _historyDialogState.asStateFlow()

    // 句子评论区
    private val _sentenceComments = MutableStateFlow<List<SentenceCommentRecord>>(emptyList())
    val sentenceComments: StateFlow<List<SentenceCommentRecord>> = _sentenceComments.asStateFlow()

    // 评论输入框状态
    private val _commentInput = MutableStateFlow("")
    val commentInput: StateFlow<String> = _commentInput.asStateFlow()

    // 当前选中的弹框 Sheet Tab
    private val _dialogTabIndex = MutableStateFlow(0)
    val dialogTabIndex: StateFlow<Int> = _dialogTabIndex.asStateFlow()

    // AI分析页 Tab
    private val _aiSheetTabIndex = MutableStateFlow(0)
    val aiSheetTabIndex: StateFlow<Int> = _aiSheetTabIndex.asStateFlow()

    // 用户会员状态
    private val _isMember = MutableStateFlow(false)
    /**
     * Starts false, so the user counts as a non-member until a status is set.
     */
    val isMember: StateFlow<Boolean> = _isMember.asStateFlow()

    // 评论回复
    private val _commentReplies =
            MutableStateFlow<Map<Long, List<SentenceCommentReplyRecord>>>(emptyMap())
    val commentReplies: StateFlow<Map<Long, List<SentenceCommentReplyRecord>>> =
            _commentReplies.asStateFlow()

    // 回复输入框状态
    private val _replyInput = MutableStateFlow("")
    val replyInput: StateFlow<String> = _replyInput.asStateFlow()

    // 当前正在回复的评论 ID
    private val _activeReplyCommentId = MutableStateFlow<Long?>(null)
    val activeReplyCommentId: StateFlow<Long?> = _activeReplyCommentId.asStateFlow()

    // 内容违规提示
    private val _contentViolationMessage = MutableStateFlow<String?>(null)
    val contentViolationMessage: StateFlow<String?> = _contentViolationMessage.asStateFlow()

    // 网络错误提示
    private val _networkErrorMessage = MutableStateFlow<String?>(null)
    val networkErrorMessage: StateFlow<String?> = _networkErrorMessage.asStateFlow()

    // 流式错误码
    private val _lastStreamErrorCode = MutableStateFlow<AiStreamErrorCode?>(null)
    val lastStreamErrorCode: StateFlow<AiStreamErrorCode?> = _lastStreamErrorCode.asStateFlow()

    // VIP 引导
    private val _showVipHint = MutableStateFlow(false)
    val showVipHint: StateFlow<Boolean> = _showVipHint.asStateFlow()

    // ========== 三页面状态 ==========
    private val _pages = MutableStateFlow<List<Page>>(emptyList())
    /**
     * Pages of the current, previous and next chapter. All three lists start empty.
     */
    val pages: StateFlow<List<Page>> = _pages.asStateFlow()
    private val _prevChapterPages = MutableStateFlow<List<Page>>(emptyList())
    val prevChapterPages: StateFlow<List<Page>> = _prevChapterPages.asStateFlow()
    private val _nextChapterPages = MutableStateFlow<List<Page>>(emptyList())
    val nextChapterPages: StateFlow<List<Page>> = _nextChapterPages.asStateFlow()

    // ========== 垂直滚动架构 ==========
    private val verticalWindow = VerticalChapterWindow(HorizontalLayoutSpec, IncrementalHighlightMapper())
    /**
     * Starts with two empty lists, so the vertical list has nothing to show until a window is
     * built.
     */
    private val _verticalList = MutableStateFlow(VerticalChapterWindow.WindowList(emptyList(), emptyList()))
    val verticalList: StateFlow<VerticalChapterWindow.WindowList> = _verticalList.asStateFlow()
    /** 进度恢复后是否仍待对齐垂直列表的滚动位置 */
    private val _verticalAlignPending = MutableStateFlow(false)
    val verticalAlignPending: StateFlow<Boolean> = _verticalAlignPending.asStateFlow()
    /**
     * These are sets, so adding the same index twice keeps a single entry.
     */
    private val verticalFetching = mutableSetOf<Int>()
    private val verticalFailed = mutableSetOf<Int>()

    /** 垂直模式分页/排版所用的调度器 */
    private val verticalLayoutDispatcher: CoroutineDispatcher = Dispatchers.Default

    // 当前正文页索引
    private val _currentPage = MutableStateFlow(0)
    /**
     * Zero-based, so 0 is the first page.
     */
    val currentPage: StateFlow<Int> = _currentPage.asStateFlow()

    // 页面切换事件
    private val _pageTurnEvent = MutableSharedFlow<PageTurnEvent>(extraBufferCapacity = 1)
    /**
     * There is no replay and a one-slot buffer. An event emitted while nothing collects is lost,
     * and while a collector is busy one more event can wait; past that, tryEmit returns false.
     */
    val pageTurnEvent: SharedFlow<PageTurnEvent> = _pageTurnEvent.asSharedFlow()

    // 当前章节的 HighlightRenderModel 列表
    val currentHighlightsForChapter: StateFlow<List<HighlightRenderModel>>

}
