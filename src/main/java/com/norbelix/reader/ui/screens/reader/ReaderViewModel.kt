/*
 * Drives one reader screen. loadBook resolves the book and its cloud id, then restores a reading
 * position from the local progress table or from a newer server record, and after that loads
 * chapter text on demand and asks for up to three chapters on each side ahead of time. The UI
 * hands paginated pages back through setPages and the silent chapter transitions. moveTo turns a
 * chapter and page into the current position and progress percent, and the debounced save,
 * updateProgress and flushProgress write that position to Room and to the user API. In vertical
 * scroll mode a VerticalChapterWindow stitches neighbouring chapters together, fetching them and
 * laying them out one at a time on a single-thread dispatcher. Text selections feed word lookup,
 * AI sentence analysis and translation streams, sentence comments and replies, and highlights
 * stored as chapter-absolute offsets resolved through a ChapterTextSnapshot; each long-running
 * task keeps its Job so that a newer request can cancel it.
 */
package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextMeasurer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.BookApi
import com.norbelix.reader.data.api.DictionaryApi
import com.norbelix.reader.data.api.SentenceAnalysisApi
import com.norbelix.reader.data.api.SentenceAnalysisSaveRequest
import com.norbelix.reader.data.api.SentenceCommentApi
import com.norbelix.reader.data.api.SentenceCommentCreateRequest
import com.norbelix.reader.data.api.SentenceCommentRecord
import com.norbelix.reader.data.api.SentenceCommentReplyRecord
import com.norbelix.reader.data.api.SentenceCommentReplyRequest
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.cache.SearchResultCache
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.HighlightDao
import com.norbelix.reader.data.local.db.ReadingProgressDao
import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.data.local.entity.ReadingProgressEntity
import com.norbelix.reader.data.model.AddWordRequest
import com.norbelix.reader.data.model.AiStreamError
import com.norbelix.reader.data.model.AiStreamErrorCode
import com.norbelix.reader.data.model.BookElement
import com.norbelix.reader.data.model.UpdateReadingProgressRequest
import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.data.model.WordSearchResult
import com.norbelix.reader.data.model.isContentViolation
import com.norbelix.reader.data.repository.AiStreamingRepository
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.data.repository.HighlightRepository
import com.norbelix.reader.data.repository.MessageSyncRepository
import com.norbelix.reader.data.repository.RemoteConfig
import com.norbelix.reader.data.repository.RemoteDictionaryRepository
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository
import com.norbelix.reader.data.repository.VipRepository
import com.norbelix.reader.data.repository.toWordDetail
import com.norbelix.reader.ui.screens.reader.render.HighlightRenderModel
import com.norbelix.reader.ui.screens.reader.render.HighlightStyle
import com.norbelix.reader.ui.screens.reader.render.Page
import com.norbelix.reader.ui.screens.reader.render.PageItem
import com.norbelix.reader.ui.screens.reader.render.PaginationEngine
import com.norbelix.reader.ui.theme.ReaderTheme
import com.norbelix.reader.util.TtsManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

private const val TAG = "ReaderViewModel"
/**
 * Minimum gap between two membership checks. refreshMembershipIfNeeded compares the current time
 * with lastMembershipCheckMs, so a call within 5,000 ms of the last check does nothing.
 */
private const val MEMBERSHIP_REFRESH_THROTTLE_MS = 5_000L

/**
 * Holds all state for one reader screen: text and pages, word search, AI analysis, sentence
 * comments, highlights, membership and speech. Each dependency is passed in through the
 * constructor. Each mutable flow is written only inside this class and exposed read-only.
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
    @Volatile
    private var lastMembershipCheckMs = 0L

    // 详情
    /** Cached book content from loadBook(). */
    private var currentBookContent: BookRepository.BookContent? = null

    /**
     * The id string last passed to loadBook. loadBook compares against it to skip reopening a book
     * that is already ready, retry reuses it, and renderBookId parses it before any content
     * exists. It is set to an empty string just before the reload that follows a download.
     */
    private var bookId: String? = null

    /** 当前书籍 id */
    private var currentBookId: Long = 0L
    /** The cloud book id resolved from the local book id in loadBook(). */
    internal var currentCloudBookId: Long? = null
    /** 当前用户 id */
    private var currentUserId: Long = 0L
    /** User ID read while the book loads, used to load highlights once the book content is available. */
    private var pendingHighlightUserId: Long = 0L

    /**
     * Reading time in seconds. It grows from the per-minute timer and from stopReadingTimer, and
     * it takes the larger of itself and the server value in loadBook or the caller's value in
     * updateProgress; each report adds the seconds since readingStartTime on top of it.
     */
    private var accumulatedDuration: Int = 0
    /**
     * Wall-clock millis when the current timing span began. Zero means the timer is stopped, and
     * reports then add no extra seconds.
     */
    private var readingStartTime: Long = 0L

    /**
     * Only setForegroundActive writes it and only isForegroundActive reads it.
     */
    @Volatile
    private var isForegroundActive = false
    /** 标记当前 setPages 是否为向后导航，用于区分向后和向前章节切换 */
    private var isNavigatingBackward = false

    /** Snapshot of the current chapter's text; cleared when a book is loaded. */
    private var chapterTextSnapshot: ChapterTextSnapshot? = null
    /** 最近一次 setPages 对应的章节序号 */
    private var paginatedChapterIndex: Int? = null
    /**
     * Page index resolved from the restored reading position.
     * Null when no saved page index above 0 exists.
     */
    private var restoredPageIndex: Int? = null

    /**
     * Job handles start as null until the matching task is launched. Keeping the handle lets that
     * task be cancelled or checked later.
     */
    // 当前进行中的句子分析任务
    private var aiAnalysisJob: Job? = null
    /**
     * Shared by translateSentence and regenerateTranslation, so starting either one cancels the
     * stream the other started.
     */
    private var aiTranslationJob: Job? = null
    /** Background job started by loadBook() for the cloud book id; cancelled when a book is loaded again. */
    private var cloudBookIdJob: Job? = null
    /**
     * The per-minute loop started by startReadingTimer; a restart or stopReadingTimer cancels it.
     */
    private var durationTimerJob: Job? = null
    /**
     * Collects the highlight table for the current user and book. Each loadHighlights call
     * replaces it, and clearHighlights cancels it.
     */
    private var highlightJob: Job? = null
    /**
     * The pending three-second save from saveProgressDebounced. Each new page settle cancels it,
     * and flushProgress cancels it before writing synchronously.
     */
    private var progressSaveJob: Job? = null
    /**
     * The debounced search. Each new query cancels the previous one, so only the latest query can
     * publish results.
     */
    private var searchJob: Job? = null
    /**
     * Runs runVerticalLayoutLoop. scheduleVerticalWork starts a new loop only when this is null or
     * finished, so at most one layout loop is alive at a time.
     */
    private var verticalLayoutJob: Job? = null
    /**
     * Re-runs scheduleVerticalWork whenever chapter load states or the reader state change while
     * the vertical window is active.
     */
    private var verticalWatchJob: Job? = null

    /**
     * Layout inputs of the active vertical window, null while the window is inactive.
     * runVerticalLayoutLoop compares this field with the spec it started with, so it can detect a
     * change that happened during a layout.
     */
    private var verticalLayoutSpec: VerticalLayoutSpec? = null
    /**
     * Built from the spec's font resolver, density and layout direction with a cache size of 0, so
     * the measurer keeps no measured layouts between calls.
     */
    private var verticalMeasurer: TextMeasurer? = null

    // ==================== 选词搜索 ====================
    private val _searchQuery = MutableStateFlow("")
    /**
     * Results of the last finished search, taken from the cache, the remote search or the local
     * dictionary fallback.
     */
    private val _searchResults = MutableStateFlow<List<WordSearchResult>>(emptyList())
    val searchResults: StateFlow<List<WordSearchResult>> = _searchResults.asStateFlow()

    /**
     * True from the start of the debounce delay until the search returns, fails or is answered
     * from the cache.
     */
    private val _searchLoading = MutableStateFlow(false)
    val searchLoading: StateFlow<Boolean> = _searchLoading.asStateFlow()

    /**
     * Non-null only after a remote search failure. Each new search and clearSearch reset it.
     */
    private val _searchError = MutableStateFlow<String?>(null)
    val searchError: StateFlow<String?> = _searchError.asStateFlow()

    /**
     * Passed straight through from the TTS manager.
     */
    val isPlayingAudio: StateFlow<Boolean> = ttsManager.isPlaying

    // Toast
    /** 生词是否已添加到生词本（用于 UI 显示） */
    private val _wordAddedToVocabulary = MutableStateFlow(false)
    /**
     * lookupWord resets it to false. The vocabulary check or a successful addToVocabulary then
     * sets it.
     */
    val wordAddedToVocabulary: StateFlow<Boolean> = _wordAddedToVocabulary.asStateFlow()

    // 阅读状态
    private val _readerState = MutableStateFlow<ReaderState>(ReaderState.Loading)
    /**
     * loadBook moves it through Loading, Downloading, ReadyToRead and Error. Each chapter load
     * replaces ReadyToRead with a new copy of the book, which also re-emits to chapters and to the
     * vertical watcher.
     */
    val readerState: StateFlow<ReaderState> = _readerState.asStateFlow()

    /** 目录章节列表；书籍就绪前为空。 */
    val chapters: StateFlow<List<BookRepository.ChapterData>> = _readerState
        .map { (it as? ReaderState.ReadyToRead)?.content?.chapters ?: emptyList() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Kept apart from viewModelScope so that the server upload launched by flushProgress still
     * runs when onCleared calls it, because viewModelScope is already cancelled by then. The
     * SupervisorJob keeps one failed upload from cancelling later ones.
     */
    private val flushServerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Mirror of the reading settings. Each setter first saves to the data store and then copies
     * the new value into both this flow and the matching uiState field.
     */
    private val _preferencesState = MutableStateFlow(ReaderPreferencesState())
    val preferencesState: StateFlow<ReaderPreferencesState> = _preferencesState.asStateFlow()

    // 阅读页高亮列表
    private val _highlights = MutableStateFlow<List<HighlightEntity>>(emptyList())
    /**
     * All highlights of the book for the current user, as the repository emits them. Rows with
     * deletedAt set may be present, because buildHighlightRenderModels filters them out per
     * chapter.
     */
    val highlights: StateFlow<List<HighlightEntity>> = _highlights.asStateFlow()

    // UI 状态
    private val _uiState = MutableStateFlow(ReaderUiState())
    /**
     * Holds chapter index, selection, progress, panels and the AI sheet states. Every update
     * copies the current value and replaces the whole object.
     */
    val uiState: StateFlow<ReaderUiState> = _uiState.asStateFlow()

    // 当前位置
    private val _currentPosition = MutableStateFlow<ReaderPosition?>(null)
    /**
     * The position that saves write out. It is null until loadBook restores one, and
     * persistCurrentPosition and flushProgress return early while it is null.
     */
    val currentPosition: StateFlow<ReaderPosition?> = _currentPosition.asStateFlow()

    /**
     * Keyed by chapter index. An index missing from the map counts as not loaded by
     * currentHighlightsForChapter.
     */
    // 每章加载状态（供占位/重试使用）
    private val _chapterLoadStates = MutableStateFlow<Map<Int, ChapterLoadState>>(emptyMap())
    val chapterLoadStates: StateFlow<Map<Int, ChapterLoadState>> = _chapterLoadStates.asStateFlow()

    // AI 分析
    private val _analyzedSentences = MutableStateFlow<List<AnalyzedSentence>>(emptyList())
    /**
     * Analysis records of the current chapter, plus entries with an empty result for sentences
     * that only have comments. analyzeSentence looks here before it streams.
     */
    val analyzedSentences: StateFlow<List<AnalyzedSentence>> = _analyzedSentences.asStateFlow()

    /** 用户选择的 AI 解析模型 */
    val selectedAiModel: StateFlow<String> = preferencesDataStore.aiAnalysisModelFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, "qwen2.5")

    // AI 分析历史
    private val _historyDialogState = MutableStateFlow<HistoryDialogState>(HistoryDialogState.Hidden)
    /**
     * Hidden or Showing for the sentence record dialog. Showing carries the sentence, its
     * paragraph index, the analysis text, that sentence's comments and whether a regeneration is
     * running.
     */
    val historyDialogState: StateFlow<HistoryDialogState> = _historyDialogState.asStateFlow()

    // 句子评论区
    private val _sentenceComments = MutableStateFlow<List<SentenceCommentRecord>>(emptyList())
    /**
     * Comments of the current chapter from the last successful query. Wherever one sentence's
     * comments are needed, this list is filtered by paragraph index and sentence text.
     */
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
     * Changed only by a successful VIP status query. It stays false when no user id is stored or
     * when the call fails.
     */
    val isMember: StateFlow<Boolean> = _isMember.asStateFlow()

    // 评论回复
    private val _commentReplies =
            MutableStateFlow<Map<Long, List<SentenceCommentReplyRecord>>>(emptyMap())
    /**
     * Reply lists keyed by comment id, filled one comment at a time by loadReplies. No entry is
     * ever removed in this class.
     */
    val commentReplies: StateFlow<Map<Long, List<SentenceCommentReplyRecord>>> =
            _commentReplies.asStateFlow()

    // 回复输入框状态
    private val _replyInput = MutableStateFlow("")
    val replyInput: StateFlow<String> = _replyInput.asStateFlow()

    // 当前正在回复的评论 ID
    private val _activeReplyCommentId = MutableStateFlow<Long?>(null)
    /**
     * setActiveReplyCommentId changes this and also clears the reply input.
     */
    val activeReplyCommentId: StateFlow<Long?> = _activeReplyCommentId.asStateFlow()

    // 内容违规提示
    private val _contentViolationMessage = MutableStateFlow<String?>(null)
    val contentViolationMessage: StateFlow<String?> = _contentViolationMessage.asStateFlow()

    // 网络错误提示
    private val _networkErrorMessage = MutableStateFlow<String?>(null)
    val networkErrorMessage: StateFlow<String?> = _networkErrorMessage.asStateFlow()

    // 流式错误码
    private val _lastStreamErrorCode = MutableStateFlow(AiStreamErrorCode.UNKNOWN)
    /**
     * regenerateSentenceRecordAnalysis sets this together with the network error message, and
     * dismissNetworkError resets it to UNKNOWN.
     */
    val lastStreamErrorCode: StateFlow<AiStreamErrorCode> = _lastStreamErrorCode.asStateFlow()

    // VIP 引导
    private val _showVipHint = MutableStateFlow(false)
    val showVipHint: StateFlow<Boolean> = _showVipHint.asStateFlow()

    // ========== 三页面状态 ==========
    private val _pages = MutableStateFlow<List<Page>>(emptyList())
    /**
     * Pages of the current chapter, as paginated by the UI or by the vertical layout loop. The
     * list is emptied while a chapter loads so the UI paginates again afterwards.
     */
    val pages: StateFlow<List<Page>> = _pages.asStateFlow()
    // ==================== 跨章翻页预加载状态 ====================
    // 前一章 / 后一章的分页结果
    private val _prevChapterPages = MutableStateFlow<List<Page>>(emptyList())
    /**
     * The UI fills this through setPrevChapterPages, and the silent transitions rotate it: moving
     * forward turns the old current pages into the previous-chapter cache.
     */
    val prevChapterPages: StateFlow<List<Page>> = _prevChapterPages.asStateFlow()
    private val _nextChapterPages = MutableStateFlow<List<Page>>(emptyList())
    /**
     * Moving backward with transitionToPreviousChapterSilent turns the old current pages into this
     * next-chapter cache.
     */
    val nextChapterPages: StateFlow<List<Page>> = _nextChapterPages.asStateFlow()

    // ==================== 垂直滚动（章节缝合） ====================
    // verticalList：垂直滚动模式下多个章节缝合后的页列表。
    private val verticalWindow: VerticalChapterWindow = VerticalChapterWindow()
    /**
     * What the vertical list UI renders. publishVerticalList rebuilds it from verticalWindow after
     * each window change or finished layout.
     */
    private val _verticalList = MutableStateFlow(VerticalChapterWindow.WindowList.EMPTY)
    val verticalList: StateFlow<VerticalChapterWindow.WindowList> = _verticalList.asStateFlow()
    /** 进度恢复后是否仍待对齐垂直列表的滚动位置 */
    private val _verticalAlignPending = MutableStateFlow(false)
    /**
     * Raised when the window is activated, reset or laid out again. It is cleared when the UI
     * calls onVerticalAligned after scrolling to the current position.
     */
    val verticalAlignPending: StateFlow<Boolean> = _verticalAlignPending.asStateFlow()
    // 拉取正在进行中的 chapterIndex 集合（避免并发重复拉取同一章）
    private val verticalFetching = mutableSetOf<Int>()
    // 拉取失败的 chapterIndex 集合（避免反复重试失败章节）
    private val verticalFailed: MutableSet<Int> = mutableSetOf()

    /** 垂直模式分页/排版所用的调度器 */
    // 并发度为 1 的 dispatcher，使布局任务串行执行。
    private val verticalLayoutDispatcher: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(1)

    // 当前正文页索引
    private val _currentPage = MutableStateFlow(0)
    /**
     * Index into pages. moveTo is the usual writer, and loadBook, chapter loads and
     * setChapterIndex reset it directly.
     */
    val currentPage: StateFlow<Int> = _currentPage.asStateFlow()

    // 页面切换事件
    private val _pageTurnEvent = MutableSharedFlow<PageTurnEvent>(extraBufferCapacity = 16)
    /**
     * tryEmit never suspends. If 16 turns are already buffered for a slow collector, the new turn
     * is rejected and lost, and with no collector at all nothing is delivered.
     */
    val pageTurnEvent: SharedFlow<PageTurnEvent> = _pageTurnEvent.asSharedFlow()

    val currentPageValue: Int get() = _currentPage.value

    /**
     * Property initializers and init blocks run in declaration order, so fields declared below
     * this block, such as currentHighlightsForChapter, are not yet set while it runs. The two
     * launched reads finish later, and uiState keeps its defaults until they do.
     */
    init {
        // 加载设置
        loadPreferences()

        // 从 DataStore 读取上次面板使用的样式/颜色
        viewModelScope.launch {
            // 读取失败时视为 null，沿用当前值
            val style = runCatching { preferencesDataStore.getHighlightLastStyleSync() }.getOrNull()
            val color = runCatching { preferencesDataStore.getHighlightLastColorSync() }.getOrNull()
            // A null value keeps the current field, so a stored style without a stored colour
            // still applies.
            if (style != null || color != null) {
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
    // 当前章节的 HighlightRenderModel 列表
    private val currentHighlightsForChapter: StateFlow<List<HighlightRenderModel>> = combine(
        _highlights, _uiState, _chapterLoadStates
    ) { allHighlights, state, chapterLoadStates ->
        if (chapterLoadStates[state.currentChapterIndex] != ChapterLoadState.Loaded) {
            // Highlights stay hidden while their chapter is missing, loading or failed, because
            // their offsets only make sense against that chapter's loaded text.
            emptyList()
        }
        else buildHighlightRenderModels(allHighlights, state.currentChapterIndex)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** 当前书籍 ID：优先取已加载内容中的 bookId，否则解析 bookId 字符串，失败时为 0。 */
    private val renderBookId: Long
        get() {
            // Example: with no content and an id string of "-3" this gives -3, and with a
            // non-numeric string it gives 0, which moveTo treats as no book.
            val content = currentBookContent ?: return bookId?.toLongOrNull() ?: 0L
            return content.bookId
        }

    /** 一次性标志：跳过下一次分页重排。 */
    private var skipNextPagination = false

    /** 查询是否需要跳过分页重排 */
    fun shouldSkipPagination(): Boolean = skipNextPagination

    /** 消耗跳过标志，后续分页恢复正常 */
    fun consumeSkipPagination() { skipNextPagination = false }
    fun showVipHint() { _showVipHint.value = true }
    fun dismissVipHint() { _showVipHint.value = false }
    /**
     * Sizes of the cached neighbour pagination; 0 when nothing is cached.
     */
    fun getPrevChapterPageCount(): Int = _prevChapterPages.value.size
    fun getNextChapterPageCount(): Int = _nextChapterPages.value.size

    // ======== 前台状态 ========
    fun isForegroundActive(): Boolean = isForegroundActive

    fun setForegroundActive(active: Boolean) { isForegroundActive = active }

    /**
     * Only saves the choice. selectedAiModel picks it up when the data store flow emits.
     */
    fun updateAiModel(model: String) {
        viewModelScope.launch {
            preferencesDataStore.setAiAnalysisModel(model)
        }
    }

    /**
     * Uses the selected text as the word that locates the sentence, and bypasses both the local
     * record cache and the stream cache.
     */
    fun regenerateAiAnalysis() {
        val text = _uiState.value.selectedText
        analyzeSentence(text, forceRefresh = true)
    }

    /** 句子记录页"重新生成"：取消旧任务 + 重设文本 + 重新调用 AI 流式接口进行分析 */

    // 句子记录重新生成的任务句柄，仅当前任务结束时清理 isAnalyzing
    private var recordRegenJob: Job? = null

    /**
     * Streams a fresh analysis for the sentence shown in the record dialog and saves it to the
     * backend. The stream cache is skipped so that a stored analysis is replaced.
     */
    fun regenerateSentenceRecordAnalysis() {
        val currentState = _historyDialogState.value
        if (currentState !is HistoryDialogState.Showing) return
        val sentence = currentState.sentence
        val paragraphIndex = currentState.paragraphIndex
        // The model and chapter are read here, before launching, so a later model change or
        // chapter switch does not affect this run.
        val model = selectedAiModel.value
        // Returns before cancelling or touching the dialog when the cloud book id is unknown,
        // because the save request needs it.
        val bookId = currentCloudBookId ?: return
        val chapterIndex = _uiState.value.currentChapterIndex

        // 取消上一次正在进行的重新生成
        recordRegenJob?.cancel()

        // 立即隐藏旧文本，显示 loading
        _historyDialogState.value = currentState.copy(result = "", isAnalyzing = true)

        val job = viewModelScope.launch {
            var streamResult = StringBuilder()

            try {
                // Each chunk is appended, and the whole text so far is pushed to the dialog only
                // while the dialog is still Showing. If it is not Showing, streamResult keeps
                // growing anyway and is still saved at the end.
                aiStreamingRepository.streamAnalysis(sentence, model, skipCache = true).collect { chunk ->
                    streamResult.append(chunk)
                    val streamingState = _historyDialogState.value as? HistoryDialogState.Showing
                    if (streamingState != null) {
                        _historyDialogState.value = streamingState.copy(result = streamResult.toString())
                    }
                }

                // 保存到后端
                try {
                    // Runs only after the stream ends normally. A save failure is logged and
                    // leaves the dialog showing the streamed text.
                    sentenceAnalysisApi.save(
                        SentenceAnalysisSaveRequest(
                            bookId = bookId,
                            chapterIndex = chapterIndex,
                            paragraphIndex = paragraphIndex,
                            sentenceText = sentence,
                            analysisResult = streamResult.toString(),
                        )
                    )
                    // 同步列表缓存
                    val newEntry = AnalyzedSentence(
                        paragraphIndex = paragraphIndex,
                        sentenceText = sentence,
                        analysisResult = streamResult.toString(),
                        model = model,
                    )
                    // Drops any entry for the same paragraph and sentence whatever its model, then
                    // appends, so this path leaves exactly one entry per sentence. Example:
                    // entries for paragraph 3 under two models collapse into the single new one.
                    val currentList = _analyzedSentences.value.toMutableList()
                    currentList.removeAll { it.paragraphIndex == paragraphIndex && it.sentenceText == sentence }
                    currentList.add(newEntry)
                    _analyzedSentences.value = currentList
                    Log.d(TAG, ">>> 句子记录页重新生成保存成功")
                } catch (e: Exception) {
                    Log.e(TAG, ">>> 句子记录页重新生成保存失败: ${e.message}", e)
                }
            } catch (e: Exception) {
                // A cancelled run, such as one replaced by a newer regeneration, ends quietly
                // without setting an error message.
                if (e is CancellationException) throw e
                Log.e(TAG, ">>> 句子记录页重新生成失败: ${e.message}", e)
                // Maps the stream error code to one user message per code. Any exception that is
                // not an AiStreamError counts as UNKNOWN.
                _networkErrorMessage.value = when ((e as? AiStreamError)?.code ?: AiStreamErrorCode.UNKNOWN) {
                    AiStreamErrorCode.VIP_REQUIRED -> "该模型为会员专享，请开通会员后使用"
                    AiStreamErrorCode.VIP_EXPIRED -> "您的会员已过期，请续费"
                    AiStreamErrorCode.QUOTA_EXCEEDED -> "今日调用次数已达上限，请明日再试"
                    AiStreamErrorCode.CONCURRENT_LIMIT -> "上一个请求还在进行中，请稍候"
                    AiStreamErrorCode.UNKNOWN -> "分析失败，请重试"
                }
                _lastStreamErrorCode.value = (e as? AiStreamError)?.code ?: AiStreamErrorCode.UNKNOWN
            } finally {
                // Only the job still stored in recordRegenJob may clear isAnalyzing. A cancelled
                // older job reaching finally must not switch off the spinner of the newer run that
                // replaced it. The sentence and paragraph check also leaves a dialog now showing
                // another sentence untouched.
                if (recordRegenJob == coroutineContext[Job]) {
                    val finalState = _historyDialogState.value as? HistoryDialogState.Showing
                    if (finalState != null && finalState.sentence == sentence && finalState.paragraphIndex == paragraphIndex) {
                        _historyDialogState.value = finalState.copy(isAnalyzing = false)
                    }
                }
            }
        }
        // The finally block compares its own Job with this field, so the handle has to be stored
        // here for the spinner to be cleared.
        recordRegenJob = job
    }


    /**
     * Also resets the error code, so the code left by one failure does not carry over to the next
     * message.
     */
    fun dismissNetworkError() {
        _networkErrorMessage.value = null
        _lastStreamErrorCode.value = AiStreamErrorCode.UNKNOWN
    }
    /** 关闭内容违规弹窗 */
    fun dismissContentViolation() {
        _contentViolationMessage.value = null
    }

    /**
     * Returns the cached snapshot when it belongs to the chapter; otherwise builds one from the
     * chapter's loaded elements and caches it. Returns null when the content, chapter or elements
     * are missing, or when the extractor returns null. Only one chapter is cached, so alternating
     * between two chapters rebuilds each time.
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

    /**
     * The check time is stamped before launching, so the throttle counts from the start of a
     * check, including a check that later fails.
     */
    private fun checkMembershipStatus() {
        lastMembershipCheckMs = System.currentTimeMillis()
        viewModelScope.launch {
            try {
                val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull()
                    ?: return@launch
                val result = vipRepository.getVipStatus(userId)
                if (result.isSuccess) {
                    val status = result.getOrThrow()
                    _isMember.value = status.isMember
                }
            } catch (e: Exception) {
                // A failure only logs, and the previous membership value stays.
                android.util.Log.d("ReaderViewModel", "检查会员状态失败", e)
            }
        }
    }

    fun refreshMembershipIfNeeded() {
        val now = System.currentTimeMillis()
        // Skip when the last check was less than 5 seconds ago
        if (now - lastMembershipCheckMs < MEMBERSHIP_REFRESH_THROTTLE_MS) return
        checkMembershipStatus()
    }




    /**
     * Reads the first emission of each setting once. Later data store changes are not observed
     * here; they arrive through the setters below.
     */
    private fun loadPreferences() {
        viewModelScope.launch {
            try {
                val fontSize = preferencesDataStore.fontSize.first()
                val fontId = preferencesDataStore.fontId.first() ?: "serif"
                val themeId = preferencesDataStore.getReadingThemeIdSync()
                val volumeKey = preferencesDataStore.isVolumeKeyEnabled.first()
                val lineHeight = preferencesDataStore.lineHeight.first()
                val pageTurnMode = preferencesDataStore.pageTurnMode.first()

                // Both flows receive the same values, with the theme id resolved through
                // ReaderTheme.fromId.
                _preferencesState.value = ReaderPreferencesState(
                    fontSize = fontSize,
                    fontId = fontId,
                    theme = ReaderTheme.fromId(themeId),
                    volumeKeyEnabled = volumeKey,
                    lineHeight = lineHeight,
                    pageTurnMode = pageTurnMode,
                )
                _uiState.value = _uiState.value.copy(
                    fontSize = fontSize,
                    fontId = fontId,
                    theme = ReaderTheme.fromId(themeId),
                    volumeKeyEnabled = volumeKey,
                    lineHeight = lineHeight,
                    pageTurnMode = pageTurnMode,
                )
            } catch (e: Exception) {
                android.util.Log.e("ReaderViewModel", "加载偏好设置失败", e)
            }
        }
    }

    /**
     * Opens a book by its id string, where a negative number marks a local book. It validates the
     * id, resolves the cloud id, downloads cloud epub or txt books before reopening them locally,
     * reads settings, loads the table of contents, restores progress and loads the target chapter.
     */
    fun loadBook(id: String) {
        // Skip reloading a book that is already open and ready.
        if (bookId == id && _readerState.value is ReaderState.ReadyToRead) {
            return
        }
        // The id is recorded before validation, so retry repeats even an invalid id, and that
        // again ends in the Error state.
        bookId = id
        val bookIdLong = id.toLongOrNull()
        if (bookIdLong == null) {
            _readerState.value = ReaderState.Error("Invalid book ID: $id")
            return
        }
        // Negative ids belong to local books.
        var isLocalBook = bookIdLong < 0L

        // Runs alongside the load below. The user id is used for highlights only if it has been
        // read by the time the table of contents arrives; otherwise loadBook loads no highlights.
        viewModelScope.launch {
            pendingHighlightUserId = preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: 0L
        }

        viewModelScope.launch {
            _readerState.value = ReaderState.Loading
            _uiState.value = _uiState.value.copy(isLoading = true)
            // The membership check is launched and not awaited.
            checkMembershipStatus()

            // Resolved before anything else so the server progress below can be looked up. The
            // background job started next keeps the id current afterwards.
            currentCloudBookId = runCatching { bookRepository.resolveCloudBookId(bookIdLong) }.getOrNull()
            Log.d("ReaderViewModel", "loadBook: resolved cloudBookId=$currentCloudBookId for bookId=$bookIdLong")

            // Cancelling the previous job stops an observer left over from an earlier book from
            // overwriting the id.
            cloudBookIdJob?.cancel()
            cloudBookIdJob = viewModelScope.launch {
                if (currentCloudBookId == null) {
                    currentCloudBookId = runCatching { bookRepository.resolveCloudBookId(bookIdLong) }.getOrNull()
                }
                // Collects for the lifetime of the job and adopts any non-null value that differs
                // from the current one. A null emission never clears the id.
                bookRepository.observeCloudBookId(bookIdLong).collect { value ->
                    if (value != null && value != currentCloudBookId) {
                        currentCloudBookId = value
                        Log.d("ReaderViewModel", "loadBook: cloudBookId 响应式刷新为 $value (bookId=$bookIdLong)")
                    }
                }
            }

            // The repository's answer wins. If the call throws, the guess based on the id's sign
            // stays.
            isLocalBook = runCatching { bookRepository.hasLocalSource(bookIdLong) }.getOrDefault(isLocalBook)

            // Cloud shelf books in epub/txt format are downloaded first and then reopened locally.
            if (!isLocalBook) {
                val entity = runCatching { bookRepository.getShelfEntity(bookIdLong) }.getOrNull()
                // Only cloud books with a non-blank content hash and an epub or txt source format
                // take the download path. Any other cloud book goes straight to the
                // table-of-contents call below.
                if (entity != null &&
                    !entity.contentHash.isNullOrBlank() &&
                    setOf("epub", "txt").contains(entity.sourceFormat.lowercase(Locale.ROOT))
                ) {
                    _readerState.value = ReaderState.Downloading(bookIdLong)
                    // After a successful download the same cloud id is loaded again through a new
                    // call. This coroutine then returns, so the two loads do not both continue.
                    val localCacheBookId = bookRepository.downloadAndLocalize(bookIdLong)
                    if (localCacheBookId != null) {
                        Log.i(
                            "ReaderViewModel",
                            "loadBook: 云端书下载完成 cloudBookId=$bookIdLong → localCacheBookId=$localCacheBookId，以 cloudBookId 重新加载走本地渲染"
                        )
                        bookId = ""
                        loadBook(bookIdLong.toString())
                        return@launch
                    }
                    // A null result from the download ends in the Error state, and isLoading is
                    // switched off.
                    _readerState.value = ReaderState.Error("书籍下载失败，请检查网络后重试")
                    _uiState.value = _uiState.value.copy(isLoading = false, error = "书籍下载失败")
                    return@launch
                }
            }

            try {
                // Reads the settings again synchronously so the first pagination uses stored
                // values even if loadPreferences has not finished. A failure keeps whatever
                // uiState already holds.
                val themeId = preferencesDataStore.getReadingThemeIdSync()
                val fontSize = preferencesDataStore.getFontSizeSync()
                val fontId = preferencesDataStore.getFontIdSync() ?: "serif"
                val lineHeight = preferencesDataStore.getLineHeightSync()
                val volumeKeyEnabled = preferencesDataStore.isVolumeKeyEnabledSync()
                val pageTurnMode = preferencesDataStore.getPageTurnModeSync()
                _uiState.value = _uiState.value.copy(
                    fontSize = fontSize,
                    fontId = fontId,
                    theme = ReaderTheme.fromId(themeId),
                    volumeKeyEnabled = volumeKeyEnabled,
                    lineHeight = lineHeight,
                    pageTurnMode = pageTurnMode
                )
            } catch (e: Exception) {
                Log.d("ReaderViewModel", "加载阅读偏好失败", e)
            }

            try {
                // Throws on failure, and the outer catch turns that into the Error state.
                val content = bookRepository.getBookToc(bookIdLong)
                currentBookContent = content
                // Any snapshot still held belongs to the previous book.
                chapterTextSnapshot = null
                if (pendingHighlightUserId > 0L) {
                    loadHighlights(content.bookId, pendingHighlightUserId)
                    pendingHighlightUserId = 0L
                }

                // Local progress is keyed by content.bookId rather than by the parsed id argument.
                val progressBookId = content.bookId
                var chapterIndex = 0
                var pageIndex = 0
                var localLastReadAt = 0L
                // A failed or empty local read leaves chapter 0, page 0 and timestamp 0, so any
                // parseable server record that is newer wins.
                try {
                    val entity = readingProgressDao.getProgress(progressBookId)
                    if (entity != null) {
                        chapterIndex = entity.chapterIndex
                        pageIndex = entity.pageIndex
                        localLastReadAt = entity.lastReadAt
                        Log.d(
                            "ReaderViewModel",
                            "restore.local progressBookId=$progressBookId chapter=$chapterIndex page=$pageIndex lastReadAt=$localLastReadAt"
                        )
                    } else {
                        Log.d("ReaderViewModel", "restore.local progressBookId=$progressBookId chapter=0 page=0 (no row)")
                    }
                } catch (e: Exception) {
                    Log.d("ReaderViewModel", "本地进度获取失败", e)
                }

                // Server progress wins when it is newer than the local one.
                val cloudBookId = currentCloudBookId
                // Server progress is consulted only with a cloud id and a stored user id. Example:
                // local lastReadAt 1,000 and server 2,000 picks the server chapter and page and
                // copies them into the local table, while equal timestamps keep the local values.
                if (cloudBookId != null) {
                    try {
                        val userId = preferencesDataStore.getUserIdSync()
                        if (userId != null) {
                            val result = userApi.getReadingProgress(userId, cloudBookId)
                            if (result.isSuccess && result.data != null) {
                                val progress = result.data!!
                                val remoteLastReadAt = parseServerLastReadAt(progress.lastReadAt)
                                if (remoteLastReadAt > localLastReadAt) {
                                    Log.d(
                                        "ReaderViewModel",
                                        "restore.remote chosen=remote cloudBookId=$cloudBookId rChapter=${progress.chapterIndex} rPage=${progress.pageIndex} rTs=$remoteLastReadAt > localTs=$localLastReadAt"
                                    )
                                    chapterIndex = progress.chapterIndex
                                    pageIndex = progress.pageIndex
                                    try {
                                        // Stores the server position locally with progress 0 and
                                        // the server timestamp, so the next open compares against
                                        // this row instead of the older local one.
                                        readingProgressDao.saveProgress(
                                            ReadingProgressEntity(
                                                progressBookId,
                                                "${progress.chapterIndex}:${progress.pageIndex}",
                                                0.0f,
                                                progress.chapterIndex,
                                                progress.pageIndex,
                                                remoteLastReadAt
                                            )
                                        )
                                    } catch (e: Exception) {
                                        Log.w("ReaderViewModel", "强拉进度桥接写入本地失败 progressBookId=$progressBookId", e)
                                    }
                                }
                                // Server reading time is adopted whenever it is larger, even when
                                // the local position wins.
                                val readDuration = progress.readDuration
                                if (readDuration > accumulatedDuration) {
                                    accumulatedDuration = readDuration
                                }
                                Log.d(
                                    "ReaderViewModel",
                                    "restore.remote chosen=local cloudBookId=$cloudBookId rTs=$remoteLastReadAt <= localTs=$localLastReadAt, keep local chapter=$chapterIndex page=$pageIndex"
                                )
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("ReaderViewModel", "服务端进度获取失败 cloudBookId=$cloudBookId", e)
                    }
                }

                // Clamps to the real chapter range. Example: a saved chapter 12 in a 10-chapter
                // book gives 9, and an empty chapter list gives 0.
                val targetChapter = chapterIndex.coerceIn(0, maxOf(0, content.chapters.size - 1))
                // A saved page of 0 is not kept as a restored page, so setPages needs no restore
                // step for it.
                restoredPageIndex = if (pageIndex > 0) pageIndex else null
                Log.d(
                    "ReaderViewModel",
                    "restore.final targetChapter=$targetChapter restoredPageIndex=$restoredPageIndex renderBookId=${renderBookId}"
                )
                // Shows the restored page right away, before any pages exist.
                _currentPage.value = restoredPageIndex ?: 0
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    bookId = id,
                    bookTitle = content.title,
                    topBarTitle = chapterTopBarTitle(content.chapters, targetChapter, content.title),
                    currentChapterIndex = targetChapter
                )
                // Uses the local timestamp when one exists, even when the server position was
                // chosen, and the current time when there is none.
                _currentPosition.value = ReaderPosition(
                    renderBookId,
                    targetChapter,
                    restoredPageIndex ?: 0,
                    "$targetChapter:${restoredPageIndex ?: 0}",
                    _uiState.value.progress,
                    if (localLastReadAt <= 0L) System.currentTimeMillis() else localLastReadAt
                )
                // Every chapter starts as NotLoaded, and this map replaces the one of any previous
                // book.
                _chapterLoadStates.value = content.chapters.indices.associateWith { ChapterLoadState.NotLoaded }
                // ReadyToRead is published before the target chapter's text arrives, so that
                // chapter shows as loading until loadChapterContent finishes.
                _readerState.value = ReaderState.ReadyToRead(content)
                if (content.chapters.isNotEmpty()) {
                    loadChapterContent(targetChapter)
                }
            } catch (e: Exception) {
                _readerState.value = ReaderState.Error(e.message ?: "Failed to load book")
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    private fun chapterTopBarTitle(
        chapters: List<BookRepository.ChapterData>,
        index: Int,
        bookTitle: String,
    ): String {
        // A missing or blank chapter title falls back to the book title.
        val chTitle = chapters.getOrNull(index)?.title ?: ""
        return if (chTitle.isBlank()) bookTitle else chTitle
    }

    fun loadChapter(chapterIndex: Int) {
        loadChapterContent(chapterIndex)
    }

    /**
     * Fetches one chapter's elements, writes them into a copy of the book content and publishes
     * ReadyToRead again. It then marks the chapter Loaded, refreshes the analysis records and
     * preloads neighbours. Out-of-range indices and a missing book are ignored.
     */
    private fun loadChapterContent(chapterIndex: Int) {
        val bookContent = currentBookContent ?: return
        if (chapterIndex < 0 || chapterIndex >= bookContent.chapters.size) return

        // Loading a chapter other than the current one forgets which chapter was last paginated,
        // so setPages does not reuse an old page index.
        if (chapterIndex != _uiState.value.currentChapterIndex) {
            paginatedChapterIndex = null
        }

        viewModelScope.launch {
            // Loading is set even when this retries a chapter in the Error state.
            _chapterLoadStates.value = _chapterLoadStates.value.toMutableMap().apply {
                put(chapterIndex, ChapterLoadState.Loading)
            }

            // Pages are cleared only for the current chapter, so the UI shows the placeholder and
            // paginates again once the text arrives.
            if (chapterIndex == _uiState.value.currentChapterIndex) {
                _pages.value = emptyList()
                _currentPage.value = 0
            }

            try {
                val result = bookRepository.getChapterContent(bookContent.bookId, chapterIndex)

                // Reads the content again after the suspending fetch, so chapters filled in the
                // meantime by preloads are kept.
                val latestContent = currentBookContent ?: return@launch
                val updatedChapters = latestContent.chapters.toMutableList()
                updatedChapters[chapterIndex] = updatedChapters[chapterIndex].copy(
                    elements = result.elements
                )
                val updatedBook = latestContent.copy(chapters = updatedChapters)
                currentBookContent = updatedBook

                // Drops the snapshot, which may have been built from this chapter's old elements.
                chapterTextSnapshot = null

                _readerState.value = ReaderState.ReadyToRead(updatedBook)

                // The snapshot is rebuilt before Loaded is published, so
                // currentHighlightsForChapter resolves highlights against the new text.
                getOrRebuildSnapshot(chapterIndex)

                _chapterLoadStates.value = _chapterLoadStates.value.toMutableMap().apply {
                    put(chapterIndex, ChapterLoadState.Loaded)
                }

                // Loads analysis records for uiState's current chapter, which may no longer be
                // chapterIndex if the user has moved on.
                loadAnalyzedSentences()

                preloadAheadChapters(chapterIndex)

            } catch (e: Exception) {
                // On failure only this chapter's state becomes Error. retryCurrentChapter can load
                // it again.
                Log.e(TAG, "加载章节 $chapterIndex 内容失败", e)
                _chapterLoadStates.value = _chapterLoadStates.value.toMutableMap().apply {
                    put(chapterIndex, ChapterLoadState.Error)
                }
            }
        }
    }

    /**
     * Requests up to three chapters before and three after the given one, skipping any chapter
     * whose state is set to something other than NotLoaded. Example: at chapter 5 of a 7-chapter
     * book it asks for chapters 4, 3, 2 and 6.
     */
    private fun preloadAheadChapters(currentChapterIndex: Int) {
        val bookContent = currentBookContent ?: return

        for (i in 1..3) {
            val prevIdx = currentChapterIndex - i
            if (prevIdx >= 0) {
                val existing = _chapterLoadStates.value[prevIdx]
                if (existing == null || existing == ChapterLoadState.NotLoaded) {
                    viewModelScope.launch {
                        try {
                            // Loaded is recorded before the elements are merged. The elements are
                            // written only while the chapter is still empty, so text from a full
                            // load that finished first is not replaced.
                            val result = bookRepository.getChapterContent(bookContent.bookId, prevIdx)
                            _chapterLoadStates.value = _chapterLoadStates.value.toMutableMap().apply {
                                put(prevIdx, ChapterLoadState.Loaded)
                            }
                            val latestContent = currentBookContent ?: return@launch
                            val updatedChapters = latestContent.chapters.toMutableList()
                            if (updatedChapters[prevIdx].elements.isEmpty()) {
                                updatedChapters[prevIdx] = updatedChapters[prevIdx].copy(
                                    elements = result.elements
                                )
                                val updatedBook = latestContent.copy(chapters = updatedChapters)
                                currentBookContent = updatedBook
                                _readerState.value = ReaderState.ReadyToRead(updatedBook)
                            }
                            // A failure is only logged, and the state stays NotLoaded or absent,
                            // so a later preload or visit tries again.
                            Log.d(TAG, ">>> 预加载前方章节完成: 章节 $prevIdx (offset=-$i)")
                        } catch (e: Exception) {
                            Log.d(TAG, ">>> 预加载前方章节失败: ${e.message}")
                        }
                    }
                }
            }
        }

        // Same as the loop above for the following chapters, bounded by the chapter count.
        for (i in 1..3) {
            val nextIdx = currentChapterIndex + i
            if (nextIdx < bookContent.chapters.size) {
                val existing = _chapterLoadStates.value[nextIdx]
                if (existing == null || existing == ChapterLoadState.NotLoaded) {
                    viewModelScope.launch {
                        try {
                            val result = bookRepository.getChapterContent(bookContent.bookId, nextIdx)
                            _chapterLoadStates.value = _chapterLoadStates.value.toMutableMap().apply {
                                put(nextIdx, ChapterLoadState.Loaded)
                            }
                            val latestContent = currentBookContent ?: return@launch
                            val updatedChapters = latestContent.chapters.toMutableList()
                            if (updatedChapters[nextIdx].elements.isEmpty()) {
                                updatedChapters[nextIdx] = updatedChapters[nextIdx].copy(
                                    elements = result.elements
                                )
                                val updatedBook = latestContent.copy(chapters = updatedChapters)
                                currentBookContent = updatedBook
                                _readerState.value = ReaderState.ReadyToRead(updatedBook)
                            }
                            Log.d(TAG, ">>> 预加载后方章节完成: 章节 $nextIdx (offset=$i)")
                        } catch (e: Exception) {
                            Log.d(TAG, ">>> 预加载后方章节失败: ${e.message}")
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches to the next chapter using pages the caller already has, with no reload or clearing.
     * The old pages become the previous-chapter cache, and preloading recentres on the new
     * chapter.
     */
    fun transitionToNextChapterSilent(nextChapterPages: List<Page>, nextChapterIndex: Int, newPageIndex: Int = 0) {
        val bookContent = currentBookContent ?: return
        if (nextChapterIndex >= 0 && nextChapterIndex < bookContent.chapters.size) {
            Log.d(TAG, "transitionToNextChapterSilent from=(${_uiState.value.currentChapterIndex},${_currentPage.value}) to=($nextChapterIndex,$newPageIndex)")
            // The UI reads this through shouldSkipPagination and resets it with
            // consumeSkipPagination.
            skipNextPagination = true
            // Captured before _pages is replaced, so the chapter being left becomes the
            // previous-chapter cache.
            val previousPages = _pages.value
            _uiState.value = _uiState.value.copy(
                topBarTitle = chapterTopBarTitle(bookContent.chapters, nextChapterIndex, bookContent.title),
                currentChapterIndex = nextChapterIndex
            )

            _pages.value = nextChapterPages
            // moveTo computes a progress value from the new pages, then
            // updateProgressFromChapterIndex replaces the uiState value with the chapter-level
            // one. Example: chapter index 3 of 10 gives 40.
            moveTo(nextChapterIndex, newPageIndex)
            updateProgressFromChapterIndex(nextChapterIndex, bookContent.chapters.size)

            _prevChapterPages.value = previousPages
            // The chapter after the new one has not been paginated yet, so this cache is emptied
            // for the UI to fill.
            _nextChapterPages.value = emptyList()

            preloadAheadChapters(nextChapterIndex)

            viewModelScope.launch {
                loadAnalyzedSentences()
            }
        }
    }


    /** 静默切换到上一章，原当前章的分页保留为下一章缓存 */
    fun transitionToPreviousChapterSilent(
        prevChapterPages: List<Page>,
        prevChapterIndex: Int,
        newPageIndex: Int
    ) {
        val book = currentBookContent ?: return
        if (prevChapterIndex < 0 || prevChapterIndex >= book.chapters.size) return
        Log.d(
            "ReaderViewModel",
            "transitionToPreviousChapterSilent from=(${_uiState.value.currentChapterIndex},${_currentPage.value}) " +
                "to=($prevChapterIndex,$newPageIndex)"
        )
        // Same one-shot flag as the forward transition.
        skipNextPagination = true

        // 保存当前页作为下一章缓存
        val currentPages = _pages.value
        _uiState.value = _uiState.value.copy(
            currentChapterIndex = prevChapterIndex,
            topBarTitle = chapterTopBarTitle(book.chapters, prevChapterIndex, book.title)
        )
        // Installs the caller's pages at newPageIndex, usually the last page when moving backward.
        _pages.value = prevChapterPages
        moveTo(prevChapterIndex, newPageIndex)
        updateProgressFromChapterIndex(prevChapterIndex, book.chapters.size)

        // 原当前章成为下一章缓存
        _nextChapterPages.value = currentPages
        _prevChapterPages.value = emptyList()

        // 以新的当前章为基准预加载章节
        preloadAheadChapters(prevChapterIndex)

        // 异步加载分析后的句子
        viewModelScope.launch { loadAnalyzedSentences() }
    }

    /** 供 UI 设置分页结果 */
    fun setPages(pages: List<Page>) {
        // The first matching case wins. Example: a restored page 12 with 8 pages lands on 7,
        // paging back into an 8-page chapter lands on 7, and paginating the same chapter again
        // keeps the old page clamped to the new page count.
        val chapterIndex = _uiState.value.currentChapterIndex
        val target = when {
            // 向后导航：定位到最后一页
            isNavigatingBackward -> pages.size.minus(1).coerceAtLeast(0)
            // 书籍打开时定位到上次阅读页。只消费一次，避免影响后续章节切换。
            restoredPageIndex != null -> restoredPageIndex!!.coerceIn(0, (pages.size - 1).coerceAtLeast(0))
            // 同一章节重新分页：保持当前页
            paginatedChapterIndex == chapterIndex -> _currentPosition.value
                ?.takeIf { it.chapterIndex == chapterIndex }
                ?.pageIndex
                ?.coerceIn(0, (pages.size - 1).coerceAtLeast(0))
                ?: 0
            // 其它情况：回到首页
            else -> 0
        }
        // Repeats the cases above only to label the log line.
        val branch = when {
            isNavigatingBackward -> "back"
            restoredPageIndex != null -> "restored"
            paginatedChapterIndex == chapterIndex -> "reuse"
            else -> "zero"
        }
        Log.d(
            "ReaderViewModel",
            "setPages chapter=$chapterIndex pagesSize=${pages.size} branch=$branch target=$target"
        )
        // Both one-shot flags are cleared whichever case ran, and paginatedChapterIndex records
        // this chapter for the reuse case next time.
        isNavigatingBackward = false
        restoredPageIndex = null
        paginatedChapterIndex = chapterIndex
        _pages.value = pages
        moveTo(chapterIndex, target)
    }

    /** 供 UI 设置上一章已渲染的分页结果 */
    fun setPrevChapterPages(pages: List<Page>) { _prevChapterPages.value = pages }

    /** 供 UI 设置下一章已渲染的分页结果 */
    fun setNextChapterPages(pages: List<Page>) { _nextChapterPages.value = pages }

    /** 清除相邻章节缓存 */
    fun clearAdjacentChapterPages() {
        _prevChapterPages.value = emptyList()
        _nextChapterPages.value = emptyList()
    }

    /**
     * 配置纵向滚动统一布局：未激活时激活虚拟章节窗口，布局参数变化时重新布局。
     */
    internal fun configureVerticalLayout(spec: VerticalLayoutSpec) {
        val book = currentBookContent ?: return
        if (!verticalWindow.isActive) {
            activateVerticalWindow(book, spec)
            return
        }
        // With an active window, a spec equal to the current one does nothing.
        if (spec == verticalLayoutSpec) return
        Log.d("ReaderViewModel", "vwindow.relayout center=${verticalWindow.center}")
        // Cancels the layout in progress before the spec changes; scheduleVerticalWork below
        // starts a new loop.
        verticalLayoutJob?.cancel()
        applyVerticalSpec(spec)
        // Pages stay empty until the centre chapter is laid out again, when the loop calls
        // setPages for it.
        _pages.value = emptyList()
        _verticalAlignPending.value = true
        publishVerticalList()
        scheduleVerticalWork()
    }

    /**
     * Changes the spec, a measurer built from it and the window's layout key together.
     */
    private fun applyVerticalSpec(spec: VerticalLayoutSpec) {
        verticalLayoutSpec = spec
        verticalMeasurer = TextMeasurer(spec.fontFamilyResolver, spec.density, spec.layoutDirection, 0)
        verticalWindow.updateLayoutKey(spec)
    }

    /**
     * Starts the window around the current chapter and seeds it with any paged-mode pagination of
     * the centre and its neighbours. It then starts the watcher and schedules fetches and layout.
     */
    private fun activateVerticalWindow(book: BookRepository.BookContent, spec: VerticalLayoutSpec) {
        applyVerticalSpec(spec)
        val center = _uiState.value.currentChapterIndex
        verticalWindow.reset(center, book.chapters.size)
        // 中心章节已分页时，把现有分页结果注入窗口
        val paginated = paginatedChapterIndex
        // Seeds only when the current pages belong to the centre chapter, so pages of another
        // chapter are not placed there.
        if (paginated != null && paginated == center) {
            verticalWindow.seed(center, _pages.value)
            verticalWindow.seed(center - 1, _prevChapterPages.value)
            verticalWindow.seed(center + 1, _nextChapterPages.value)
        }
        // After seeding, the paged-mode neighbour caches are cleared and the window holds the
        // pages.
        clearAdjacentChapterPages()
        verticalFailed.clear()
        _verticalAlignPending.value = true
        Log.d("ReaderViewModel", "vwindow.activate center=$center seeded=${verticalWindow.cachedChapters()}")

        verticalWatchJob?.cancel()
        // Main is also viewModelScope's default dispatcher, so this collector, the fetch
        // coroutines and the layout loop's resumptions all touch verticalFetching and
        // verticalFailed on the main thread.
        verticalWatchJob = viewModelScope.launch(Dispatchers.Main) {
            // The combined values are ignored; any change in either flow triggers one more
            // scheduling pass.
            combine(
                _chapterLoadStates,
                _readerState
            ) { _, _ -> Unit }.collect { scheduleVerticalWork() }
        }
        publishVerticalList()
        scheduleVerticalWork()
    }

    /**
     * Called when the page turn mode leaves vertical. It stops both jobs and clears the window,
     * spec, measurer, failure set, published list and neighbour caches.
     */
    private fun deactivateVerticalWindow() {
        if (!verticalWindow.isActive) return
        Log.d("ReaderViewModel", "vwindow.deactivate center=${verticalWindow.center}")
        verticalLayoutJob?.cancel()
        verticalWatchJob?.cancel()
        verticalWindow.clear()
        verticalLayoutSpec = null
        verticalMeasurer = null
        verticalFailed.clear()
        _verticalList.value = VerticalChapterWindow.WindowList.EMPTY
        _verticalAlignPending.value = false
        clearAdjacentChapterPages()
    }

    /** 以指定章节为中心重建虚拟窗口 */
    private fun resetVerticalWindow(center: Int) {
        // Cancels layout, resets the window for the chapter count and forgets earlier failures, so
        // those chapters are fetched again.
        val book = currentBookContent ?: return
        verticalLayoutJob?.cancel()
        verticalWindow.reset(center, book.chapters.size)
        verticalFailed.clear()
        _verticalAlignPending.value = true
        publishVerticalList()
        scheduleVerticalWork()
    }

    /**
     * 滚动中心章节变化回调（纵向模式）：重新中心化窗口并同步阅读位置。
     */
    fun onVerticalCenterChanged(chapterIndex: Int, pageIndex: Int) {
        val book = currentBookContent ?: return
        // Ignored when the window is inactive or the chapter is already current.
        if (!verticalWindow.isActive || chapterIndex == _uiState.value.currentChapterIndex) return
        // A chapter with no laid-out pages in the window is ignored until its layout finishes.
        val pages = verticalWindow.pagesOf(chapterIndex) ?: return
        Log.d("ReaderViewModel", "vwindow.recenter from=${_uiState.value.currentChapterIndex} to=($chapterIndex,$pageIndex)")
        _uiState.value = _uiState.value.copy(
            currentChapterIndex = chapterIndex,
            topBarTitle = chapterTopBarTitle(book.chapters, chapterIndex, book.title)
        )
        // Marks these pages as this chapter's, so a later setPages keeps the page index.
        paginatedChapterIndex = chapterIndex
        _pages.value = pages
        moveTo(chapterIndex, pageIndex.coerceIn(0, pages.lastIndex))
        // Progress is replaced with the chapter-level value, as in the silent transitions.
        updateProgressFromChapterIndex(chapterIndex, book.chapters.size)
        verticalWindow.recenter(chapterIndex)
        verticalFailed.clear()
        publishVerticalList()
        scheduleVerticalWork()
        // Analysis records follow the new current chapter.
        viewModelScope.launch { loadAnalyzedSentences() }
    }

    /** 占位符进入屏幕：之前拉取失败的章节再试一次 */
    fun onVerticalPlaceholderVisible(chapterIndex: Int) {
        // remove returns true only if the chapter had failed, so a visible placeholder of a
        // healthy chapter triggers nothing.
        if (verticalFailed.remove(chapterIndex)) scheduleVerticalWork()
    }

    fun onVerticalAligned() {
        _verticalAlignPending.value = false
    }

    private fun publishVerticalList() {
        _verticalList.value = verticalWindow.buildList()
    }

    /**
     * 虚拟窗口工作调度：补拉窗口内尚无内容的章节，并在统一布局作业未运行时启动它。
     */
    private fun scheduleVerticalWork() {
        if (!verticalWindow.isActive) return
        val book = currentBookContent ?: return
        val loadStates = _chapterLoadStates.value
        // Fetches a wanted chapter only when it has no elements, is neither Loaded nor Loading, is
        // not already being fetched here and has not failed since the last reset or recentre.
        // Example: a chapter that loadChapterContent marked Loading is left to that load.
        for (index in verticalWindow.targets()) {
            val hasContent = !book.chapters.getOrNull(index)?.elements.isNullOrEmpty()
            val state = loadStates[index]
            if (!hasContent && state != ChapterLoadState.Loaded && state != ChapterLoadState.Loading &&
                !verticalFetching.contains(index) && !verticalFailed.contains(index)
            ) {
                fetchChapterForVerticalWindow(index)
            }
        }
        val layoutJob = verticalLayoutJob
        // A finished loop is started again, so a newly loaded chapter gets laid out.
        if (layoutJob == null || !layoutJob.isActive) {
            verticalLayoutJob = viewModelScope.launch { runVerticalLayoutLoop() }
        }
    }

    /**
     * Fetch one chapter's content for the vertical window and mark it as loaded.
     * On failure the chapter is recorded in [verticalFailed].
     */
    private fun fetchChapterForVerticalWindow(chapterIndex: Int) {
        val content = currentBookContent ?: return
        val bookId = content.bookId
        // Added before launching, so a scheduling pass that runs before the fetch starts skips
        // this chapter.
        verticalFetching.add(chapterIndex)
        viewModelScope.launch {
            try {
                val result = bookRepository.getChapterContent(bookId, chapterIndex)
                val current = currentBookContent ?: return@launch
                // Only fill in the chapter if it has no elements yet
                if (current.chapters.getOrNull(chapterIndex)?.elements?.isEmpty() == true) {
                    val chapters = current.chapters.toMutableList()
                    chapters[chapterIndex] = chapters[chapterIndex].copy(elements = result.elements)
                    val updated = current.copy(chapters = chapters)
                    currentBookContent = updated
                    _readerState.value = ReaderState.ReadyToRead(updated)
                }
                // Marked Loaded even when another load already filled the elements. The state
                // change triggers scheduleVerticalWork through the watcher, and that lays the
                // chapter out.
                val loadStates = _chapterLoadStates.value.toMutableMap()
                loadStates[chapterIndex] = ChapterLoadState.Loaded
                _chapterLoadStates.value = loadStates
            } catch (e: CancellationException) {
                // Rethrown without recording a failure, so a cancelled fetch is tried again on the
                // next pass.
                throw e
            } catch (e: Exception) {
                Log.d("ReaderViewModel", "vwindow.fetch failed chapter=$chapterIndex: ${e.message}")
                // The chapter is skipped until a reset, a recentre or onVerticalPlaceholderVisible
                // removes it from this set.
                verticalFailed.add(chapterIndex)
            } finally {
                // Cleared in finally, so success, failure and cancellation all free the slot.
                verticalFetching.remove(chapterIndex)
            }
        }
    }

    fun getCurrentChapter(): BookRepository.ChapterData? {
        // Null before the book loads or when the current index is out of range.
        val content = currentBookContent ?: return null
        val uiState = _uiState.value
        return content.chapters.getOrNull(uiState.currentChapterIndex)
    }


    /**
     * Get current chapter elements
     */
    fun getCurrentChapterElements(): List<BookElement>? {
        val currentChapter = getCurrentChapter()
        return currentChapter?.elements
    }

    /**
     * Get current chapter's load state
     */
    fun getCurrentChapterLoadState(): ChapterLoadState {
        val uiState = _uiState.value
        // A chapter missing from the map counts as NotLoaded.
        return _chapterLoadStates.value[uiState.currentChapterIndex] ?: ChapterLoadState.NotLoaded
    }

    fun hasNextChapter(): Boolean {
        val content = currentBookContent ?: return false
        val uiState = _uiState.value
        // Needs loaded book content, while hasPreviousChapter only looks at the index.
        return (uiState.currentChapterIndex + 1) < content.chapters.size
    }

    fun hasPreviousChapter(): Boolean {
        val uiState = _uiState.value
        return uiState.currentChapterIndex > 0
    }

    /**
     * Load next chapter
     */
    fun loadNextChapter() {
        val content = currentBookContent ?: return
        val uiState = _uiState.value
        val nextIndex = uiState.currentChapterIndex + 1
        if (nextIndex < content.chapters.size) {
            setChapterIndex(nextIndex)
        }
    }


    /**
     * Load previous chapter
     */
    fun loadPreviousChapter() {
        val uiState = _uiState.value
        val currentIndex = uiState.currentChapterIndex
        if (currentIndex > 0) {
            // The backward flag makes setPages land on the last page of the previous chapter.
            setChapterIndex(currentIndex - 1, isBackward = true)
        }
    }


    fun setCurrentPage(page: Int) {
        val currentPagesSize = _pages.value.size
        // Out-of-range pages are ignored, including any page while the pages list is empty.
        if (page >= 0 && page < currentPagesSize) {
            val currentState = _uiState.value
            val chapterIndex = currentState.currentChapterIndex

            moveTo(chapterIndex, page)
        }
    }

    /**
     * Serialized per-chapter vertical window layout loop. At most one chapter is laid out at a
     * time. The loop stops if the layout spec changes while a chapter is being laid out.
     */
    private suspend fun runVerticalLayoutLoop() {
        // Each pass reads the spec, measurer and content again, so changes between chapters are
        // picked up. The loop returns when the window is torn down or has nothing left to lay out.
        while (true) {
            val spec = verticalLayoutSpec ?: return
            val measurer = verticalMeasurer ?: return
            val content = currentBookContent ?: return
            val loadStates = _chapterLoadStates.value
            // A chapter counts as ready when it is marked Loaded or its elements are already
            // present.
            val next = verticalWindow.nextToLayout { i ->
                loadStates[i] == ChapterLoadState.Loaded ||
                        content.chapters.getOrNull(i)?.elements?.isNotEmpty() == true
            } ?: return
            val data = content.chapters[next]
            // Measuring runs on the single-thread layout dispatcher, off the main thread, and the
            // loop resumes on its caller's dispatcher afterwards.
            val pages = withContext(verticalLayoutDispatcher) {
                layoutChapterPages(data, measurer, spec)
            }.ifEmpty { listOf(Page(0, emptyList())) }
            if (verticalLayoutSpec != spec) return // column width changed mid-layout; abandon
            // Pages are published only when onLayoutDone accepts them.
            if (verticalWindow.onLayoutDone(next, spec, pages)) {
                // Keep the center chapter's pages as the current chapter (page-index navigation).
                if (next == verticalWindow.center) setPages(pages)
                publishVerticalList()
            }
        }
    }

    /**
     * 竖排布局分页：用 PaginationEngine.paginate 把 [chapter] 按 [spec] 排成页列表。
     * Each call paginates the whole chapter again, and nothing is cached here.
     */
    private fun layoutChapterPages(
        chapter: BookRepository.ChapterData,
        measurer: TextMeasurer,
        spec: VerticalLayoutSpec,
    ): List<Page> = PaginationEngine.paginate(
        elements = chapter.elements,
        chapterTitle = chapter.title,
        textMeasurer = measurer,
        screenWidth = spec.screenWidth,
        screenHeight = spec.screenHeight,
        textStyle = spec.textStyle,
        titleStyle = spec.titleStyle,
        horizontalPadding = spec.horizontalPadding,
        topPadding = spec.topPadding,
        bottomPadding = spec.bottomPadding,
        paragraphSpacing = spec.paragraphSpacing,
    )

    /**
     * Chapter-local percentage. Example: current index 2 of 12 pages gives 3 / 12 * 100 = 25, and
     * no pages leaves progress unchanged.
     */
    private fun updateProgressFromPage() {
        val totalPages = _pages.value.size
        val cur = _currentPage.value + 1
        if (totalPages > 0) {
            val p = (cur.toFloat() / totalPages) * 100f
            _uiState.value = _uiState.value.copy(progress = p)
        }
    }

    // Accepts epoch millis, a local ISO date-time or an offset ISO date-time; anything else yields 0.
    private fun parseServerLastReadAt(raw: String?): Long {
        // A digits-only string is taken as millis. An ISO date-time without an offset is read in
        // the device time zone, and one with an offset uses that offset. Blank or unparseable text
        // gives 0, which never beats a local timestamp in loadBook.
        if (raw.isNullOrBlank()) return 0L
        raw.trim().toLongOrNull()?.let { return it }
        return runCatching {
            runCatching {
                LocalDateTime.parse(raw).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            }.getOrNull() ?: OffsetDateTime.parse(raw).toInstant().toEpochMilli()
        }.getOrDefault(0L)
    }

    private fun moveTo(chapterIndex: Int, pageIndex: Int, cfi: String? = null, progress: Float? = null) {
        val bookId = renderBookId
        // Does nothing while renderBookId is 0, that is before a numeric id is known.
        if (bookId == 0L) return

        // Without an explicit cfi the position is encoded as chapter and page joined by a colon,
        // for example "2:4".
        val safeCfi = cfi ?: "$chapterIndex:$pageIndex"
        val totalPages = _pages.value.size
        val totalChapters = currentBookContent?.chapters?.size ?: 0
        // Book-wide percent, the same scale as updateProgressFromChapterIndex: page 4 of 10 in
        // chapter 2 of 5 gives (2 + (4 + 1) / 10) / 5 * 100 = 50; with no pages the previous
        // progress is kept.
        val safeProgress = progress ?: if (totalPages > 0 && totalChapters > 0) {
            ((chapterIndex + (pageIndex + 1).toFloat() / totalPages) / totalChapters) * 100f
        } else {
            _uiState.value.progress
        }

        _currentPage.value = pageIndex
        _uiState.value = _uiState.value.copy(progress = safeProgress)
        // lastReadAt is stamped on every move, so a saved position carries the time of its last
        // page change.
        _currentPosition.value = ReaderPosition(
            bookId = bookId,
            chapterIndex = chapterIndex,
            pageIndex = pageIndex,
            cfi = safeCfi,
            progress = safeProgress,
            lastReadAt = System.currentTimeMillis()
        )

        Log.d(
            "ReaderViewModel",
            "moveTo cfi=$safeCfi chapter=$chapterIndex page=$pageIndex pagesSize=$totalPages bookId=$bookId"
        )
    }

    fun onPageSettled(chapterIndex: Int, pageIndex: Int, totalPages: Int) {
        // The save writes whatever the position holds when its three-second delay ends, so only
        // the last settle within that time is stored.
        moveTo(chapterIndex, pageIndex)
        saveProgressDebounced(chapterIndex, pageIndex, totalPages)
    }

    /**
     * 单次位置持久化的 I/O 动作：写 Room，再上报云端 UserApi。
     *
     * Room 写入失败与云端上报失败各自只记一行错误日志，互不影响。
     */
    private fun persistCurrentPosition(source: String) {
        val position = _currentPosition.value ?: return
        // Stamped and published before the launch, so the Room row and the server report carry the
        // same time.
        val updatedPosition = position.copy(lastReadAt = System.currentTimeMillis())
        _currentPosition.value = updatedPosition
        val startedAt = System.currentTimeMillis()
        viewModelScope.launch {
            try {
                // The Room write runs on IO, and its failure does not stop the cloud report below.
                withContext(Dispatchers.IO) {
                    readingProgressDao.upsertSync(
                        ReadingProgressEntity(
                            updatedPosition.bookId,
                            updatedPosition.cfi ?: "${updatedPosition.chapterIndex}:${updatedPosition.pageIndex}",
                            updatedPosition.progress,
                            updatedPosition.chapterIndex,
                            updatedPosition.pageIndex,
                            updatedPosition.lastReadAt
                        )
                    )
                }
                val latencyMs = System.currentTimeMillis() - startedAt
                Log.d(
                    "ReaderViewModel",
                    "progress.later reason=$source bookId=${updatedPosition.bookId} chapter=${updatedPosition.chapterIndex} page=${updatedPosition.pageIndex} cfi=${updatedPosition.cfi} latencyMs=$latencyMs"
                )
            } catch (throwable: Throwable) {
                Log.e("ReaderViewModel", "persistCurrentPosition($source) Room 写入失败 bookId=${updatedPosition.bookId}", throwable)
            }
            // Without a cloud id only the local row is written.
            val cloudId = currentCloudBookId ?: return@launch
            try {
                val uid = preferencesDataStore.getUserIdSync()?.toLongOrNull()
                if (uid != null) {
                    // Sends the accumulated seconds plus the seconds of the open span. Example:
                    // 600 accumulated and a span that began 45 s ago sends 645.
                    val duration = if (readingStartTime > 0L)
                        ((System.currentTimeMillis() - readingStartTime) / 1000).toInt() else 0
                    val totalDuration = accumulatedDuration + duration
                    userApi.updateReadingProgress(
                        UpdateReadingProgressRequest(
                            userId = uid,
                            bookId = cloudId,
                            cfi = updatedPosition.cfi ?: "${updatedPosition.chapterIndex}:${updatedPosition.pageIndex}",
                            progress = updatedPosition.progress,
                            duration = totalDuration,
                            chapterIndex = updatedPosition.chapterIndex,
                            pageIndex = updatedPosition.pageIndex,
                            lastReadAt = updatedPosition.lastReadAt,
                        )
                    )
                }
            } catch (e: Exception) {
                // 上报失败不重试，只记日志
                Log.e("ReaderViewModel", "flush($source) 服务端上报失败 bookId=${updatedPosition.bookId} cloudBookId=$cloudId", e)
            }
        }
    }

    fun updateProgress(cfi: String, progress: Float, duration: Int) {
        // The caller's cfi and progress are taken as given. A null position stays null, and
        // persistCurrentPosition then returns without writing.
        _currentPosition.value = _currentPosition.value?.copy(cfi = cfi, progress = progress)
        _uiState.value = _uiState.value.copy(progress = progress)
        // The duration only grows, as when the server value is restored in loadBook.
        if (duration > accumulatedDuration) accumulatedDuration = duration
        persistCurrentPosition("debounced")
    }

    fun saveProgressDebounced(chapterIndex: Int, pageIndex: Int, totalPages: Int) {
        // Each call restarts the three-second timer, so only the last call within that time
        // writes.
        progressSaveJob?.cancel()
        progressSaveJob = viewModelScope.launch {
            delay(3000)
            persistCurrentPosition("debounced")
        }
    }

    /**
     * Every minute the span's elapsed seconds are folded into accumulatedDuration and a new span
     * starts. Example: after 60 s, 60 is added and the next span starts at zero.
     */
    fun startReadingTimer() {
        readingStartTime = System.currentTimeMillis()
        durationTimerJob?.cancel()
        durationTimerJob = viewModelScope.launch {
            while (true) {
                delay(60_000L)
                val elapsed = ((System.currentTimeMillis() - readingStartTime) / 1000).toInt()
                accumulatedDuration += elapsed
                readingStartTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Folds the open span in and marks the timer stopped. A second call adds nothing because
     * readingStartTime is then 0.
     */
    fun stopReadingTimer() {
        durationTimerJob?.cancel()
        if (readingStartTime > 0L) {
            val elapsed = ((System.currentTimeMillis() - readingStartTime) / 1000).toInt()
            accumulatedDuration += elapsed
        }
        readingStartTime = 0L
    }

    /**
     * Writes the position to Room synchronously, blocking the caller until the upsert finishes, so
     * the row is stored before the caller goes on. The server report is then launched on
     * flushServerScope and not awaited.
     */
    fun flushProgress(source: FlushSource = FlushSource.ON_DISPOSE) {
        // The pending debounced save is dropped because this write replaces it.
        progressSaveJob?.cancel()
        progressSaveJob = null

        val position = _currentPosition.value ?: return
        val updatedPosition = position.copy(lastReadAt = System.currentTimeMillis())
        _currentPosition.value = updatedPosition

        val startedAt = System.currentTimeMillis()
        val error = runCatching {
            // runBlocking on the IO dispatcher blocks the calling thread until the upsert returns,
            // and runCatching captures a failure instead of throwing it.
            runBlocking(Dispatchers.IO) {
                readingProgressDao.upsertSync(
                    ReadingProgressEntity(
                        updatedPosition.bookId,
                        updatedPosition.cfi ?: "${updatedPosition.chapterIndex}:${updatedPosition.pageIndex}",
                        updatedPosition.progress,
                        updatedPosition.chapterIndex,
                        updatedPosition.pageIndex,
                        updatedPosition.lastReadAt
                    )
                )
            }
        }.exceptionOrNull()
        if (error != null) {
            Log.e("ReaderViewModel", "flush(${source.name}) Room 写入失败 bookId=${updatedPosition.bookId}", error)
        }
        val latencyMs = System.currentTimeMillis() - startedAt
        Log.d(
            "ReaderViewModel",
            "progress.flush source=${source.name} target=room bookId=${updatedPosition.bookId} chapter=${updatedPosition.chapterIndex} page=${updatedPosition.pageIndex} cfi=${updatedPosition.cfi} latencyMs=$latencyMs"
        )

        val cloudBookId = currentCloudBookId
        if (cloudBookId != null) {
            try {
                // The duration is computed now, so it does not depend on when the upload coroutine
                // runs.
                val extraDur = if (readingStartTime > 0) {
                    ((System.currentTimeMillis() - readingStartTime) / 1000).toInt()
                } else { 0 }
                val totalDuration = accumulatedDuration + extraDur

                // Launched in flushServerScope so the upload still runs after viewModelScope is
                // cancelled.
                flushServerScope.launch {
                    val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: return@launch
                    val req = UpdateReadingProgressRequest(
                        userId = userId,
                        bookId = cloudBookId,
                        cfi = updatedPosition.cfi ?: "${updatedPosition.chapterIndex}:${updatedPosition.pageIndex}",
                        progress = updatedPosition.progress,
                        duration = totalDuration,
                        chapterIndex = updatedPosition.chapterIndex,
                        pageIndex = updatedPosition.pageIndex,
                        lastReadAt = updatedPosition.lastReadAt
                    )
                    runCatching { userApi.updateReadingProgress(req) }
                        .onFailure { throwable ->
                            Log.e("ReaderViewModel", "flush(${source.name}) 服务端上报失败 bookId=${updatedPosition.bookId} cloudBookId=$cloudBookId", throwable)
                        }
                }
            } catch (e: Throwable) {
                // Catches failures while computing the duration or launching; errors of the
                // request itself are handled inside the launch.
                Log.e("ReaderViewModel", "flush(${source.name}) 构造服务端请求失败", e)
            }
        }
    }

    fun setFontSize(size: Int) {
        // The value is saved first and then copied into both flows; if saving throws, neither flow
        // changes. The other setters below work the same way.
        viewModelScope.launch {
            preferencesDataStore.saveFontSize(size)
            _preferencesState.value = _preferencesState.value.copy(fontSize = size)
            _uiState.value = _uiState.value.copy(fontSize = size)
        }
    }

    fun setFontId(fontId: String) {
        viewModelScope.launch {
            preferencesDataStore.saveFontId(fontId)
            _preferencesState.value = _preferencesState.value.copy(fontId = fontId)
            _uiState.value = _uiState.value.copy(fontId = fontId)
        }
    }

    fun setTheme(theme: ReaderTheme) {
        viewModelScope.launch {
            preferencesDataStore.saveReadingThemeId(theme.id)
            _preferencesState.value = _preferencesState.value.copy(theme = theme)
            _uiState.value = _uiState.value.copy(theme = theme)
        }
    }

    fun setVolumeKeyEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferencesDataStore.setVolumeKeyEnabled(enabled)
            _preferencesState.value = _preferencesState.value.copy(volumeKeyEnabled = enabled)
            _uiState.value = _uiState.value.copy(volumeKeyEnabled = enabled)
        }
    }

    fun setLineHeight(lineHeight: String) {
        viewModelScope.launch {
            preferencesDataStore.saveLineHeight(lineHeight)
            _preferencesState.value = _preferencesState.value.copy(lineHeight = lineHeight)
            _uiState.value = _uiState.value.copy(lineHeight = lineHeight)
        }
    }

    fun setPageTurnMode(mode: String) {
        viewModelScope.launch {
            preferencesDataStore.savePageTurnMode(mode)
            _preferencesState.value = _preferencesState.value.copy(pageTurnMode = mode)
            // Leaving vertical mode tears down the stitched window before uiState changes mode.
            // Entering vertical mode does nothing here, because configureVerticalLayout activates
            // the window.
            if (mode != "vertical") {
                deactivateVerticalWindow()
            }
            _uiState.value = _uiState.value.copy(pageTurnMode = mode)
        }
    }

    // 下一页
    fun nextPage() {
        _pageTurnEvent.tryEmit(PageTurnEvent.NEXT)
    }

    // 上一页
    fun previousPage() {
        _pageTurnEvent.tryEmit(PageTurnEvent.PREVIOUS)
    }

    // 文本选区
    fun onTextSelected(text: String, position: Offset) {
        // Without position details there is no slice, so sentence lookup falls back to the first
        // paragraph containing the text, and openHighlightStylePanel returns at once.
        onTextSelected(
            text = text,
            position = position,
            selectedChapterIndex = -1,
            selectedPageIndex = -1,
            selectedSliceItemIndex = -1,
            selectedOffsetInElement = 0,
            selectedEndSliceItemIndex = -1,
            selectedEndOffsetInElement = 0,
            selectionBottomY = position.y
        )
    }

    /**
     * The end defaults to the start, which gives an empty range that openHighlightStylePanelBody
     * rejects.
     */
    fun onTextSelected(
        text: String,
        position: Offset,
        selectedChapterIndex: Int,
        selectedPageIndex: Int,
        selectedSliceItemIndex: Int,
        selectedOffsetInElement: Int,
        selectedEndSliceItemIndex: Int = selectedSliceItemIndex,
        selectedEndOffsetInElement: Int = selectedOffsetInElement,
        selectionBottomY: Float = position.y
    ) {
        // activeHighlight is cleared, so a new selection replaces any highlight that was tapped.
        _uiState.value = _uiState.value.copy(
            selectedText = text,
            selectedChapterIndex = selectedChapterIndex,
            selectedPageIndex = selectedPageIndex,
            selectedSliceItemIndex = selectedSliceItemIndex,
            selectedOffsetInElement = selectedOffsetInElement,
            selectedEndSliceItemIndex = selectedEndSliceItemIndex,
            selectedEndOffsetInElement = selectedEndOffsetInElement,
            showSelectionMenu = true,
            selectionPosition = position,
            selectionBottomY = selectionBottomY,
            activeHighlight = null
        )
    }

    fun hideSelectionMenu() {
        _uiState.value = _uiState.value.copy(
            showSelectionMenu = false,
            selectedText = "",
            selectedChapterIndex = -1,
            selectedPageIndex = -1,
            selectedSliceItemIndex = -1,
            selectedOffsetInElement = 0,
            selectedEndSliceItemIndex = -1,
            selectedEndOffsetInElement = 0,
            selectionBottomY = 0f,
            showNoteDialog = false,
            activeHighlight = null,
            noteTargetHighlight = null
        )
    }


    /**
     * 加载指定书籍的高亮：
     * - 启动高亮 Flow 监听
     * - 开启高亮同步时，后台触发 refreshFromServer 和 syncByBook
     */
    fun loadHighlights(bookId: Long, userId: Long? = null) {
        // A null userId keeps the user from an earlier call. With no positive user the list is
        // emptied, and nothing is observed or synced.
        if (userId != null) currentUserId = userId
        currentBookId = bookId
        if (currentUserId <= 0L) {
            _highlights.value = emptyList()
            return
        }
        // The previous observer is cancelled so only the latest book's rows are published.
        highlightJob?.cancel()
        highlightJob = viewModelScope.launch {
            highlightRepository.observeByBook(currentUserId, bookId).collect { list ->
                _highlights.value = list
            }
        }
        // 后台同步：不阻断 UI，失败忽略
        if (remoteConfig.enableHighlightSync) {
            // Each sync call runs in its own coroutine with its failure swallowed by runCatching,
            // and the cloud id may still be null at this point.
            messageSyncRepository.onHighlightBookChanged(bookId)
            val cloudId = currentCloudBookId
            viewModelScope.launch { runCatching { highlightRepository.refreshFromServer(currentUserId, bookId, cloudId) } }
            viewModelScope.launch { runCatching { highlightRepository.syncByBook(currentUserId, bookId, cloudId) } }
        }
    }
    fun clearHighlights() {
        highlightJob?.cancel()
        highlightJob = null
        _highlights.value = emptyList()
        _uiState.value = _uiState.value.copy(
            showHighlightStylePanel = false,
            pendingHighlightClientUuid = null
        )
    }
    /**
     * uiState is captured now, so later selection changes do not alter the highlight being
     * created. With no slice index there is nothing to highlight.
     */
    fun openHighlightStylePanel() {
        val state = _uiState.value
        if (state.selectedSliceItemIndex < 0) return
        viewModelScope.launch { openHighlightStylePanelBody(state) }
    }

    /**
     * The panel value changes at once. The stored highlight is restyled only while a pending
     * highlight exists, using the colour uiState held before this call.
     */
    fun setHighlightPanelStyle(style: HighlightStyle) {
        val state = _uiState.value
        _uiState.value = state.copy(panelHighlightStyle = style.name)
        val uuid = state.pendingHighlightClientUuid ?: return
        viewModelScope.launch {
            // Remembering the style is best effort, and a failure does not stop the update.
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
        // Mirror of setHighlightPanelStyle for the colour, using the style held before this call.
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

    /**
     * 打开高亮样式面板：从当前选区解析出 `[lo, hi)` 范围，
     * 先软删除与该范围相交的已有高亮，再以新 UUID 创建高亮，并把 UI 状态切换到样式面板。
     *
     * 保留行为：
     *  - snapshot / page 缺失 → 不进入；
     *  - 算出的范围为空 → 不进入；
     *  - 面板 style 名解析失败时回落到 MARKER（HighlightStyle.valueOf 容错）。
     */
    private suspend fun openHighlightStylePanelBody(state: ReaderUiState) {
        // The selection's chapter wins over the current chapter, so a selection on a neighbouring
        // chapter's page is stored under that chapter.
        val globalIndex = if (state.selectedChapterIndex >= 0) state.selectedChapterIndex else state.currentChapterIndex
        val snapshot = getOrRebuildSnapshot(globalIndex) ?: return
        val page = findPageForSelection(globalIndex, state.selectedPageIndex) ?: return
        // Both ends become chapter-absolute offsets. Example: start offsets [0, 120, 300] for
        // elements [4, 5, 7], a start in element 5 at 10 and an end in element 7 at 25 give lo 130
        // and hi 325.
        val selStart = resolveChapterOffset(page, snapshot, globalIndex, state.selectedSliceItemIndex, state.selectedOffsetInElement)
        val selEnd = resolveChapterOffset(page, snapshot, globalIndex, state.selectedEndSliceItemIndex, state.selectedEndOffsetInElement)
        // Ordering the ends supports selections dragged backwards.
        val lo = minOf(selStart, selEnd)
        val hi = maxOf(selStart, selEnd)
        // Equal offsets give an empty range, and an end outside the snapshot gives -1, so nothing
        // is stored and the panel stays closed.
        if (lo < 0 || hi <= lo) return

        val style = runCatching { HighlightStyle.valueOf(state.panelHighlightStyle) }.getOrDefault(HighlightStyle.MARKER)
        val color = state.panelHighlightColor
        val sid = UUID.randomUUID().toString()
        val syncEnabled = remoteConfig.enableHighlightSync
        val cloudBookId = currentCloudBookId
        // Overlapping highlights are removed first so the new one does not stack on top of them.
        highlightRepository.softDeleteIntersecting(
            currentUserId, currentBookId, globalIndex, lo, hi, syncEnabled, cloudBookId
        )
        highlightRepository.createOrUpdate(
            currentUserId, currentBookId, sid, globalIndex, lo, hi,
            state.selectedText, style.name, color,
            cloudSyncEnabled = syncEnabled,
            cloudBookId = cloudBookId,
        )
        // The panel shows the parsed style name, so an unknown name appears as MARKER. The new
        // highlight becomes the pending one that setHighlightPanelStyle/Color update.
        _uiState.value = _uiState.value.copy(
            showHighlightStylePanel = true,
            panelHighlightStyle = style.name,
            panelHighlightColor = color,
            pendingHighlightClientUuid = sid,
        )
    }

    /** 选区所在的已分页页面：纵向窗口中的页，或当前/相邻章节的分页结果。 */
    private fun findPageForSelection(chapterIndex: Int, pageIndex: Int): Page? {
        // The vertical window is asked first. Otherwise only the current chapter and its two
        // neighbours' paged results can hold the page.
        verticalWindow.findPage(chapterIndex, pageIndex)?.let { return it }
        val current = _uiState.value.currentChapterIndex
        val pages = when (chapterIndex) {
            current -> _pages.value
            current - 1 -> _prevChapterPages.value
            current + 1 -> _nextChapterPages.value
            else -> emptyList()
        }
        return pages.getOrNull(pageIndex)
    }

    /**
     * 把页内选区位置（切片序号 + 段内偏移）换算为章节绝对偏移；切片不是正文段落或不在快照中时返回 -1。
     */
    private fun resolveChapterOffset(
        page: Page,
        snapshot: ChapterTextSnapshot,
        chapterIndex: Int,
        sliceItemIndex: Int,
        offsetInElement: Int
    ): Int {
        // Items that are not paragraph slices give -1.
        val slice = page.items.getOrNull(sliceItemIndex) as? PageItem.ParagraphSlice ?: return -1
        val i = snapshot.elementIndices.indexOf(slice.elementIndex)
        if (i < 0) return -1
        // The element's start offset in the chapter plus the offset inside the element.
        return snapshot.elementStartOffsets[i] + offsetInElement
    }

    /**
     * Only closes the panel; the highlight created when it opened stays stored.
     */
    fun cancelHighlightStylePanel() {
        _uiState.value = _uiState.value.copy(
            showHighlightStylePanel = false,
            pendingHighlightClientUuid = null
        )
    }

    fun setSelectedHighlight(clientUuid: String?) {
        _uiState.value = _uiState.value.copy(selectedHighlightClientUuid = clientUuid)
    }

    fun deleteHighlight(clientUuid: String) {
        // Needs a known user and book. The selection is cleared only if, after the delete
        // completes, it still points at the deleted highlight.
        if (currentUserId <= 0L || currentBookId == 0L) return
        viewModelScope.launch {
            highlightRepository.softDelete(
                currentUserId, currentBookId, clientUuid,
                remoteConfig.enableHighlightSync,
                currentCloudBookId
            )
            if (_uiState.value.selectedHighlightClientUuid == clientUuid) {
                _uiState.value = _uiState.value.copy(selectedHighlightClientUuid = null)
            }
        }
    }

    /**
     * Unlike deleteHighlight, this also resets every pending-highlight field and closes the action
     * menu and style panel.
     */
    fun deletePendingHighlight(clientUuid: String) {
        if (currentUserId <= 0L) return
        viewModelScope.launch {
            highlightRepository.softDelete(
                currentUserId, currentBookId, clientUuid,
                remoteConfig.enableHighlightSync,
                currentCloudBookId
            )
            _uiState.value = _uiState.value.copy(
                pendingHighlightText = "", pendingHighlightElementIndex = -1,
                pendingHighlightStart = -1, pendingHighlightEnd = -1,
                pendingHighlightAnchorX = 0, pendingHighlightChapterIndex = -1,
                pendingHighlightAnchorY = 0, showHighlightActionMenu = false,
                showHighlightStylePanel = false,
                pendingHighlightClientUuid = null
            )
        }
    }

    /** Get the current highlight StateFlow for the active chapter. */
    fun getCurrentHighlightsForChapter(): StateFlow<List<HighlightRenderModel>> {
        return currentHighlightsForChapter
    }

    /**
     * Build [HighlightRenderModel] list from database entity list for the given chapter.
     */
    private fun buildHighlightRenderModels(
        entities: List<HighlightEntity>,
        chapterIndex: Int
    ): List<HighlightRenderModel> {
        // Without a snapshot the chapter text is missing, so no highlight can be placed.
        val snapshot = getOrRebuildSnapshot(chapterIndex) ?: return emptyList()
        val chapterAnchors = entities.filter {
            it.chapterIndex == chapterIndex && it.deletedAt == null
        }
        if (chapterAnchors.isEmpty()) return emptyList()

        // Rows without both offsets, and rows whose range cannot be resolved in the snapshot, are
        // dropped.
        return chapterAnchors.mapNotNull { entity ->
            val chapterStart = entity.startOffsetInChapter ?: return@mapNotNull null
            val chapterEnd = entity.endOffsetInChapter ?: return@mapNotNull null
            val resolved = resolveElementOffsets(snapshot, chapterStart, chapterEnd)
            resolved?.let { (elemIdx, startOff, endOff) ->
                val style = runCatching {
                    // Unknown style names render as MARKER.
                    HighlightStyle.valueOf(entity.style)
                }.getOrDefault(HighlightStyle.MARKER)
                HighlightRenderModel(
                    clientUuid = entity.clientUuid,
                    elementIndex = elemIdx,
                    startOffsetInElement = startOff,
                    endOffsetInElement = endOff,
                    style = style,
                    color = entity.color
                )
            }
        }
    }

    /**
     * Resolve chapter-absolute offsets [start, end) to element-relative
     * (elementIndex, elementStart, elementEnd) using the snapshot's elementStartOffsets.
     */
    private fun resolveElementOffsets(
        snapshot: ChapterTextSnapshot,
        chapterStart: Int,
        chapterEnd: Int
    ): Triple<Int, Int, Int>? {
        // Finds the element that contains the start and clips the end to that element, so a
        // highlight spanning elements shows only in its first element. Example: offsets [0, 120,
        // 300], text length 400 and range [130, 350) give element indices[1] with 10 to 180.
        val offsets = snapshot.elementStartOffsets
        val indices = snapshot.elementIndices
        if (offsets.isEmpty()) return null

        for (i in offsets.indices) {
            val elemStart = offsets[i]
            val elemEnd = if (i + 1 < offsets.size) offsets[i + 1] else snapshot.text.length
            if (chapterStart >= elemStart && chapterStart < elemEnd) {
                val localStart = chapterStart - elemStart
                val localEnd = (chapterEnd - elemStart).coerceAtMost(elemEnd - elemStart)
                // An empty or inverted range gives null.
                if (localEnd <= localStart) return null
                return Triple(indices[i], localStart, localEnd)
            }
        }
        // A start at or beyond the end of the text matches no element.
        return null
    }

    /**
     * Shows loading, queries the local and remote dictionaries in parallel, and reports NotFound
     * only when both miss. The untrimmed word is shown and used for the vocabulary check.
     */
    fun lookupWord(word: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                wordLookupState = WordLookupState.Loading
            )
            _wordAddedToVocabulary.value = false
            try {
                // Trim whitespace for lookup
                val cleanWord = word.trim()

                // Look up the word details
                val (bestMatch, youdaoResult) = coroutineScope {
                    // coroutineScope makes both lookups its children. If either fails, the other
                    // is cancelled and the exception reaches the catch below.
                    fetchWordDetails(cleanWord)
                }

                if (bestMatch == null && youdaoResult == null) {
                    _uiState.value = _uiState.value.copy(
                        wordLookupState = WordLookupState.NotFound
                    )
                    return@launch
                }

                _uiState.value = _uiState.value.copy(
                    wordLookupState = WordLookupState.Success(
                        word = word,
                        localData = bestMatch,
                        remoteData = youdaoResult
                    )
                )

                // Check if word is already in vocabulary
                checkWordInVocabulary(word)
            } catch (e: Exception) {
                Log.e("ReaderViewModel", ">>> Word lookup failed for '$word': ${e.message}", e)
                _uiState.value = _uiState.value.copy(
                    wordLookupState = WordLookupState.Error("查询失败，请稍后再试")
                )
            }
        }
    }

    /**
     * Only an explicit true marks the word as added. A failed or unsuccessful call leaves the flag
     * as lookupWord reset it.
     */
    private fun checkWordInVocabulary(word: String) {
        viewModelScope.launch {
            try {
                val userId = preferencesDataStore.getUserIdSync() ?: return@launch
                val response = userApi.checkWordExists(word, userId.toString())
                if (response.isSuccess && response.data != null) {
                    _wordAddedToVocabulary.value = response.data["exists"] == true
                }
            } catch (e: Exception) {
                // Vocabulary state stays unchanged on failure
            }
        }
    }


    /**
     * 本地与远端词典并行查询，结果为 (local, remote)。
     */
    private suspend fun CoroutineScope.fetchWordDetails(trimmed: String): Pair<WordDetail?, WordDetail?> {
        // Both lookups start before either is awaited, so they run concurrently.
        val localDeferred = async { dictionaryRepository.getLocalWordDetail(trimmed) }
        // A missing remote entry maps to null instead of failing.
        val remoteDeferred = async { remoteDictionaryRepository.getWordDetail(trimmed)?.toWordDetail() }
        return localDeferred.await() to remoteDeferred.await()
    }

    fun dismissWordLookup() {
        _uiState.value = _uiState.value.copy(wordLookupState = WordLookupState.Hidden)
    }

    fun addToVocabulary(word: String) {
        viewModelScope.launch {
            try {
                val userId = preferencesDataStore.getUserIdSync() ?: return@launch
                // Adds the trimmed word. A non-numeric stored user id throws in toLong, and the
                // catch below logs it.
                val result = userApi.addWord(AddWordRequest(userId.toLong(), word.trim()))
                if (result.isSuccess) _wordAddedToVocabulary.value = true
            } catch (e: Exception) {
                Log.e("ReaderViewModel", ">>> 加入生词本失败: ${e.message}", e)
            }
        }
    }

    /**
     * 分析选中的单词所在的句子（调用 AI 流式分析）。
     * @param word 选中的单词
     * @param forceRefresh 是否强制刷新（忽略缓存）
     */
    fun analyzeSentence(word: String, forceRefresh: Boolean) {
        // 记录 tap 时刻的上下文快照
        val selectedModel = selectedAiModel.value
        // Captured at tap time, only to log later when the chapter's elements have been replaced.
        val elements = currentBookContent?.chapters
            ?.getOrNull(_uiState.value.currentChapterIndex)?.elements

        // 提取包含该单词的句子
        val extracted = extractSentenceWithIndex(word)
        if (extracted == null) {
            _uiState.value = _uiState.value.copy(
                aiAnalysisState = AiAnalysisState.Error(sentence = "", message = "无法提取包含该单词的句子")
            )
            return
        }

        // 去重：如果正在加载或流式分析同一个句子，直接打开面板
        if (!forceRefresh) {
            // A second tap on a sentence that is still loading or streaming only reopens the sheet
            // instead of restarting the stream.
            val currentState = _uiState.value.aiAnalysisState
            val isSameSentence = when (currentState) {
                is AiAnalysisState.Loading ->
                    currentState.sentence == extracted.sentence &&
                        currentState.paragraphIndex == extracted.paragraphIndex
                is AiAnalysisState.Streaming ->
                    currentState.sentence == extracted.sentence &&
                        currentState.paragraphIndex == extracted.paragraphIndex
                else -> false
            }
            if (isSameSentence) {
                _uiState.value = _uiState.value.copy(aiSheetVisible = true, showControls = false)
                _aiSheetTabIndex.value = 0
                return
            }
        }

        // 如果不是强制刷新，先检查缓存
        if (!forceRefresh) {
            // The cache matches on model, paragraph and sentence, so switching models streams a
            // new analysis.
            val cached = _analyzedSentences.value.find {
                it.model == selectedModel &&
                it.paragraphIndex == extracted.paragraphIndex &&
                it.sentenceText == extracted.sentence
            }
            if (cached != null) {
                // Comments already loaded for the sentence are attached to the cached result.
                val cachedComments = _sentenceComments.value.filter {
                    it.paragraphIndex == extracted.paragraphIndex && it.sentenceText == extracted.sentence
                }
                _uiState.value = _uiState.value.copy(
                    aiAnalysisState = AiAnalysisState.Streaming(
                        sentence = cached.sentenceText,
                        paragraphIndex = cached.paragraphIndex,
                        content = cached.analysisResult,
                        isComplete = true,
                        comments = cachedComments
                    ),
                    aiSheetVisible = true,
                    showControls = false
                )
                _aiSheetTabIndex.value = 0
                return
            }
        }

        // 取消之前的分析任务
        aiAnalysisJob?.cancel()

        // 设置加载状态
        _uiState.value = _uiState.value.copy(
            aiAnalysisState = AiAnalysisState.Loading(
                sentence = extracted.sentence,
                paragraphIndex = extracted.paragraphIndex
            ),
            aiSheetVisible = true,
            showControls = false
        )
        _aiSheetTabIndex.value = 0

        aiAnalysisJob = viewModelScope.launch {
            try {
                // A missing cloud book id ends the job here, before any streaming or saving.
                val bookIdLong = currentCloudBookId ?: return@launch
                // The selection's chapter is used for saving, matching the chapter that
                // extractSentenceWithIndex read from.
                val chapterIndex = if (_uiState.value.selectedChapterIndex >= 0)
                    _uiState.value.selectedChapterIndex
                else
                    _uiState.value.currentChapterIndex
                val sentence = extracted.sentence
                val paragraphIndex = extracted.paragraphIndex

                // 【竞争检测】如果 tap 时章节 elements 与当前已不同（用户切章节），
                // 以 tap 时刻的快照为准继续——paragraphIndex 已绑定到旧章节。
                if (elements != null) {
                    val currentElements = currentBookContent?.chapters?.getOrNull(chapterIndex)?.elements
                    // Identity comparison: any reload of the chapter produces a new list, and that
                    // case is only logged.
                    if (currentElements !== elements) {
                        Log.d("ReaderViewModel", ">>> 章节内容在分析期间被替换，按 tap 时刻快照继续")
                    }
                }

                // 调用 AI 流式分析
                val streamFlow = aiStreamingRepository.streamAnalysis(sentence, selectedModel, forceRefresh)
                // A stream error closes the sheet and shows Error. Collection then ends normally,
                // the completion step below finds no Streaming state, and nothing is saved.
                streamFlow.catch { e ->
                    Log.e("ReaderViewModel", ">>> 句子分析流式出错: ${e.message}", e)
                    _uiState.value = _uiState.value.copy(
                        aiAnalysisState = AiAnalysisState.Error(sentence, e.message ?: "分析失败"),
                        aiSheetVisible = false
                    )
                }.collect { chunk ->
                    // 把新片段追加到同一句子已流出的内容之后
                    val current = _uiState.value.aiAnalysisState
                    // Chunks are dropped if the state has moved to Error or Hidden meanwhile.
                    // Example: chunks "ab" then "cd" go Loading, then Streaming "ab", then
                    // Streaming "abcd".
                    if (current is AiAnalysisState.Loading || current is AiAnalysisState.Streaming) {
                        val previousContent = if (current is AiAnalysisState.Streaming &&
                            current.sentence == sentence &&
                            current.paragraphIndex == paragraphIndex
                        ) current.content else ""
                        _uiState.value = _uiState.value.copy(
                            aiAnalysisState = AiAnalysisState.Streaming(
                                sentence = sentence,
                                paragraphIndex = paragraphIndex,
                                content = previousContent + chunk,
                                isComplete = false
                            ),
                            aiSheetVisible = true
                        )
                    }
                }

                // 流式分析完成：附上已有评论并保存分析结果
                val streaming = _uiState.value.aiAnalysisState
                // Marks the result complete with the sentence's existing comments, then saves it.
                if (streaming is AiAnalysisState.Streaming) {
                    // 筛选该句子已有的评论
                    val existingComments = _sentenceComments.value
                        .filter { it.paragraphIndex == paragraphIndex && it.sentenceText == sentence }

                    _uiState.value = _uiState.value.copy(
                        aiAnalysisState = streaming.copy(
                            isComplete = true,
                            comments = existingComments
                        )
                    )

                    try {
                        // 自动保存分析结果
                        sentenceAnalysisApi.save(
                            SentenceAnalysisSaveRequest(
                                bookId = bookIdLong,
                                chapterIndex = chapterIndex,
                                paragraphIndex = paragraphIndex,
                                sentenceText = sentence,
                                analysisResult = streaming.content
                            )
                        )
                        // 更新本地缓存
                        val newAnalyzed = AnalyzedSentence(
                            paragraphIndex = paragraphIndex,
                            sentenceText = sentence,
                            analysisResult = streaming.content,
                            model = selectedModel
                        )
                        // Unlike the record dialog path, only the entry with the same model is
                        // replaced.
                        val updated = _analyzedSentences.value.toMutableList()
                        updated.removeAll { it.model == selectedModel && it.paragraphIndex == paragraphIndex && it.sentenceText == sentence }
                        updated.add(newAnalyzed)
                        _analyzedSentences.value = updated
                        Log.d("ReaderViewModel", ">>> 句子分析保存成功")
                    } catch (e: Exception) {
                        Log.e("ReaderViewModel", ">>> 保存分析结果失败: ${e.message}", e)
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("ReaderViewModel", ">>> 句子分析失败: ${e.message}", e)
                // Unlike the stream's catch, this keeps the sheet visible.
                _uiState.value = _uiState.value.copy(
                    aiAnalysisState = AiAnalysisState.Error(
                        sentence = extracted.sentence,
                        message = e.message ?: "分析失败"
                    )
                )
            }
        }
    }

    /**
     * 关闭 AI 句子分析 BottomSheet。
     */
    fun dismissAiAnalysis() {
        // Only hides the sheet. The stream keeps running, so reopening the same sentence shows its
        // progress.
        _uiState.value = _uiState.value.copy(aiSheetVisible = false)
    }

    /**
     * 触发句子翻译
     */
    fun translateSentence(word: String) {
        val sentenceInfo = extractSentenceWithIndex(word)
        if (sentenceInfo == null) {
            _uiState.value = _uiState.value.copy(
                aiTranslationState = AiTranslationState.Error("", "无法提取包含该单词的句子")
            )
            // Opens the translation sheet to show the extraction error.
            _uiState.value = _uiState.value.copy(aiTranslationSheetVisible = true)
            return
        }

        // 防抖：同一句子在 Loading 或 Streaming 中，忽略重复调用
        val currentState = _uiState.value.aiTranslationState
        // Translation dedupes on sentence text alone, not on the paragraph.
        val isSameSentence = when (currentState) {
            is AiTranslationState.Loading -> currentState.sentence == sentenceInfo.sentence
            is AiTranslationState.Streaming -> currentState.sentence == sentenceInfo.sentence
            else -> false
        }
        if (isSameSentence) {
            _uiState.value = _uiState.value.copy(showSelectionMenu = false, aiTranslationSheetVisible = true)
            return
        }

        aiTranslationJob?.cancel()

        _uiState.value = _uiState.value.copy(
            showSelectionMenu = false,
            aiTranslationSheetVisible = true,
            aiTranslationState = AiTranslationState.Loading(sentenceInfo.sentence)
        )

        val sentence = sentenceInfo.sentence
        // The model is read once before launching, and skipCache false allows a cached
        // translation.
        val modelId = selectedAiModel.value
        aiTranslationJob = viewModelScope.launch {
            try {
                val flow = aiStreamingRepository.streamTranslation(
                    sentence = sentence,
                    model = modelId,
                    skipCache = false
                )
                flow
                    .catch { e ->
                        Log.e("ReaderViewModel", ">>> 翻译流错误: ${e.message}", e)
                        // The catch operator handles errors raised inside the flow. Exceptions
                        // thrown before collection starts go to the outer catch instead.
                        onTranslateError(sentence, e)
                    }
                    .collect { value ->
                        val currentState = _uiState.value.aiTranslationState
                        // Appends each chunk only while loading or streaming, so an error set by
                        // the catch is not overwritten.
                        if (currentState is AiTranslationState.Loading ||
                            currentState is AiTranslationState.Streaming
                        ) {
                            val prev = if (currentState is AiTranslationState.Streaming) currentState else null
                            val currentContent = prev?.content ?: ""
                            _uiState.value = _uiState.value.copy(
                                aiTranslationState = AiTranslationState.Streaming(
                                    sentence = sentence,
                                    content = currentContent + value,
                                    isComplete = false,
                                ),
                            )
                        }
                    }
                // 流正常结束时，确保状态为完成
                val currentState = _uiState.value.aiTranslationState
                // Marks completion only if the state is still Streaming, so an error state stays.
                if (currentState is AiTranslationState.Streaming) {
                    _uiState.value = _uiState.value.copy(
                        aiTranslationState = currentState.copy(isComplete = true)
                    )
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("ReaderViewModel", ">>> 句子翻译失败: ${e.message}", e)
                _uiState.value = _uiState.value.copy(
                    aiTranslationState = AiTranslationState.errorFrom(sentence, e)
                )
            }
        }
    }

    /**
     * 重新生成翻译
     */
    fun regenerateTranslation() {
        // Regenerates the sentence of whatever translation state exists, including a failed one.
        // Hidden has no sentence, so nothing happens.
        val sentence: String = when (val state = _uiState.value.aiTranslationState) {
            is AiTranslationState.Loading -> state.sentence
            is AiTranslationState.Streaming -> state.sentence
            is AiTranslationState.Error -> state.sentence
            is AiTranslationState.Hidden -> return
        }
        // The extraction error carries a blank sentence, which has nothing to translate.
        if (sentence.isBlank()) return

        aiTranslationJob?.cancel()

        // 立即显示等待状态
        _uiState.value = _uiState.value.copy(
            aiTranslationState = AiTranslationState.Loading(sentence)
        )

        val modelId = selectedAiModel.value
        aiTranslationJob = viewModelScope.launch {
            try {
                val flow = aiStreamingRepository.streamTranslation(
                    sentence = sentence,
                    model = modelId,
                    skipCache = true
                )
                flow
                    .catch { e ->
                        Log.e("ReaderViewModel", ">>> 重新翻译流错误: ${e.message}", e)
                        _uiState.value = _uiState.value.copy(
                            aiTranslationState = AiTranslationState.errorFrom(sentence, e),
                        )
                    }
                    .collect { value ->
                        val cur = _uiState.value.aiTranslationState
                        if (cur is AiTranslationState.Loading || cur is AiTranslationState.Streaming) {
                            // A Loading state contributes no prior content.
                            val previous = (cur as? AiTranslationState.Streaming)?.content.orEmpty()
                            _uiState.value = _uiState.value.copy(
                                aiTranslationState = AiTranslationState.Streaming(
                                    sentence,
                                    previous + value,
                                    false,
                                ),
                            )
                        }
                    }
                // 流正常结束时，确保状态为完成
                val currentState = _uiState.value.aiTranslationState
                if (currentState is AiTranslationState.Streaming) {
                    _uiState.value = _uiState.value.copy(
                        aiTranslationState = currentState.copy(isComplete = true)
                    )
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("ReaderViewModel", ">>> 重新翻译失败: ${e.message}", e)
                _uiState.value = _uiState.value.copy(
                    aiTranslationState = AiTranslationState.errorFrom(sentence, e)
                )
            }
        }
    }

    /**
     * 把翻译流抛出的异常 [e] 映射为翻译错误状态，并写回 UI state。
     */
    private fun onTranslateError(sentence: String, e: Throwable) {
        _uiState.value = _uiState.value.copy(
            aiTranslationState = AiTranslationState.errorFrom(sentence, e),
        )
    }

    /**
     * 关闭翻译卡片
     */
    fun dismissAiTranslation() {
        // Only hides the card; the stream keeps running.
        _uiState.value = _uiState.value.copy(aiTranslationSheetVisible = false)
    }

    // ===== 记录历史对话框表 =====

    fun dismissHistoryDialog() {
        // A Showing dialog stays Showing with isAnalyzing false, keeping its sentence, result and
        // comments for openSentenceAnalysis to reuse.
        val current = _historyDialogState.value
        if (current is HistoryDialogState.Showing) {
            _historyDialogState.value = current.copy(isAnalyzing = false)
        } else {
            _historyDialogState.value = HistoryDialogState.Hidden
        }
    }

    // ===== 句子分析辅助表 =====

    /**
     * 加载当前章节的句子分析记录
     */
    private suspend fun loadAnalyzedSentences() {
        // A missing cloud book id, for example a local-only book, skips loading without an error.
        val bookIdLong = currentCloudBookId ?: return
        // Records are loaded for uiState's chapter at the time of the call.
        val chapterIndex = _uiState.value.currentChapterIndex

        try {
            val result = sentenceAnalysisApi.query(bookIdLong, chapterIndex)
            if (result.isSuccess) {
                // Each record becomes an entry with its stored result. If the query fails, the
                // previous list stays.
                val records = result.data!!
                val analyzed = records.map { record ->
                    AnalyzedSentence(
                        paragraphIndex = record.paragraphIndex,
                        sentenceText = record.sentenceText,
                        analysisResult = record.analysisResult
                    )
                }
                _analyzedSentences.value = analyzed
                Log.d("ReaderViewModel", ">>> 加载句子分析记录: count=${analyzed.size}")
            }
        } catch (e: Exception) {
            Log.e("ReaderViewModel", ">>> 加载句子分析记录失败: ${e.message}", e)
        }

        // 加载评论信息并更新分析列表
        loadSentenceComments()
        // Comments are loaded even when the analysis query failed, and their sentences are added
        // as entries with an empty result.
        updateAnalyzedSentencesWithComments()
    }

    /**
     * Does nothing when the cloud book id is missing. A failed query keeps the previous
     * comments, while a successful one with null data clears them.
     */
    private suspend fun loadSentenceComments() {
        val bid = currentCloudBookId ?: return
        val chapterIndex = _uiState.value.currentChapterIndex
        try {
            val result = sentenceCommentApi.query(bid, chapterIndex)
            if (result.isSuccess) {
                // A successful query with null data clears the list.
                _sentenceComments.value = result.data ?: emptyList()
                // A notes list opened before the chapter's notes arrived takes them up as well.
                (_historyDialogState.value as? HistoryDialogState.Showing)?.let { s ->
                    _historyDialogState.value = s.copy(comments = _sentenceComments.value.filter { it.paragraphIndex == s.paragraphIndex && it.sentenceText == s.sentence })
                }
                Log.d("ReaderViewModel", ">>> 加载句子评论: count=${_sentenceComments.value.size}")
            }
        } catch (e: Exception) {
            Log.e("ReaderViewModel", ">>> 加载句子评论失败: ${e.message}", e)
        }
    }

    /**
     * Adds an entry with an empty result for each commented sentence that has none yet, so the
     * record list covers sentences that only have comments. Example: a comment on paragraph 2 with
     * no analysis adds an empty entry for paragraph 2.
     */
    private fun updateAnalyzedSentencesWithComments() {
        val comments = _sentenceComments.value
        if (comments.isEmpty()) return
        val currentList = _analyzedSentences.value.toMutableList()
        for (comment in comments) {
            val exists = currentList.any { it.paragraphIndex == comment.paragraphIndex && it.sentenceText == comment.sentenceText }
            if (!exists) {
                currentList.add(AnalyzedSentence(
                    paragraphIndex = comment.paragraphIndex,
                    sentenceText = comment.sentenceText,
                    analysisResult = ""
                ))
            }
        }
        _analyzedSentences.value = currentList
    }

    fun commentSentence(word: String) {
        // Opens the record dialog on the comments tab with any cached analysis text. Unlike
        // openSentenceAnalysis, it never starts an analysis.
        val swi = extractSentenceWithIndex(word) ?: return
        _uiState.value = _uiState.value.copy(
            aiSheetVisible = false
        )
        _dialogTabIndex.value = 1
        val comments = _sentenceComments.value.filter {
            it.paragraphIndex == swi.paragraphIndex && it.sentenceText == swi.sentence
        }
        val existing = _analyzedSentences.value.firstOrNull { it.paragraphIndex == swi.paragraphIndex && it.sentenceText == swi.sentence }
        val result = existing?.analysisResult ?: ""
        _historyDialogState.value = HistoryDialogState.Showing(
            sentence = swi.sentence,
            result = result,
            comments = comments,
            paragraphIndex = swi.paragraphIndex
        )
    }

    fun openSentenceAnalysis(word: String) {
        // Opens the record dialog on the analysis tab. It reuses the dialog state if that state
        // already shows this sentence; otherwise it builds a new one and streams an analysis when
        // no non-blank result is cached.
        val swi = extractSentenceWithIndex(word) ?: return
        _uiState.value = _uiState.value.copy(
            aiSheetVisible = false
        )
        _dialogTabIndex.value = 0
        val current = _historyDialogState.value
        if (current is HistoryDialogState.Showing &&
            current.sentence == swi.sentence && current.paragraphIndex == swi.paragraphIndex) {
            _historyDialogState.value = current.copy(visible = true)
            return
        }

        val comments = _sentenceComments.value.filter {
            it.paragraphIndex == swi.paragraphIndex && it.sentenceText == swi.sentence
        }
        val existing = _analyzedSentences.value.firstOrNull { it.paragraphIndex == swi.paragraphIndex && it.sentenceText == swi.sentence }
        // Entries added only for comments have a blank result, so they count as having no
        // analysis.
        val hasAnalysis = existing != null && !existing.analysisResult.isBlank()
        val result = existing?.analysisResult ?: ""

        _historyDialogState.value = HistoryDialogState.Showing(
            sentence = swi.sentence,
            result = result,
            comments = comments,
            paragraphIndex = swi.paragraphIndex,
            isAnalyzing = !hasAnalysis
        )

        if (!hasAnalysis) {
            // Runs after the state is set, because regenerateSentenceRecordAnalysis reads the
            // sentence from the Showing dialog.
            regenerateSentenceRecordAnalysis()
        }
    }

    /**
     * The AI sheet's sentence takes priority over the record dialog's. Error and Hidden AI states
     * fall through to the dialog.
     */
    private fun currentSentenceContext(): SentenceContext? {
        val aiState = _uiState.value.aiAnalysisState
        if (aiState is AiAnalysisState.Loading) {
            return SentenceContext(aiState.paragraphIndex, aiState.sentence)
        } else if (aiState is AiAnalysisState.Streaming) {
            return SentenceContext(aiState.paragraphIndex, aiState.sentence)
        }
        val dialogState = _historyDialogState.value
        if (dialogState is HistoryDialogState.Showing) {
            return SentenceContext(dialogState.paragraphIndex, dialogState.sentence)
        }
        return null
    }

    fun submitComment() {
        val content = _commentInput.value.trim()
        if (content.isEmpty()) return
        // Returns quietly when there is no sentence or no cloud book id. The typed input is kept
        // in that case.
        val ctx = currentSentenceContext() ?: return
        val bookIdLong = currentCloudBookId ?: return
        // The comment is stored under the current chapter.
        val chapterIndex = _uiState.value.currentChapterIndex

        viewModelScope.launch {
            runSubmitComment(bookIdLong, chapterIndex, ctx, content)
        }
    }

    /**
     * 提交句子评论，成功后刷新评论列表以及对话框与 AI 分析中的评论。
     */
    private suspend fun runSubmitComment(
        bookIdLong: Long,
        chapterIdx: Int,
        ctx: SentenceContext,
        content: String,
    ) {
        try {
            val request = SentenceCommentCreateRequest(
                bookIdLong,
                chapterIdx,
                ctx.paragraphIndex,
                ctx.sentenceText,
                content,
            )
            val result = sentenceCommentApi.create(request)
            // A rejected comment keeps the typed text so it can be edited.
            if (result.isContentViolation()) {
                _contentViolationMessage.value = result.message ?: "内容包含违规信息，请修改后重试"
                return
            }

            // 清空输入框并刷新评论列表
            _commentInput.value = ""
            // The list is reloaded rather than appended to, so the comments come from the server's
            // answer.
            loadSentenceComments()

            // 加载所有评论后，重新更新 analyzedSentences
            updateAnalyzedSentencesWithComments()

            val newComments = _sentenceComments.value.filter {
                it.paragraphIndex == ctx.paragraphIndex && it.sentenceText == ctx.sentenceText
            }

            // 更新评论展开对话框的评论列表
            val currentHistoryState = _historyDialogState.value
            if (currentHistoryState is HistoryDialogState.Showing &&
                currentHistoryState.paragraphIndex == ctx.paragraphIndex &&
                currentHistoryState.sentence == ctx.sentenceText) {
                _historyDialogState.value = currentHistoryState.copy(comments = newComments)
            }

            // 更新 AI 分析结果的评论列表
            val updatedState = _uiState.value.aiAnalysisState
            val newAnalysisState = when (updatedState) {
                is AiAnalysisState.Loading -> updatedState.copy(comments = newComments)
                is AiAnalysisState.Streaming -> updatedState.copy(comments = newComments)
                is AiAnalysisState.Error -> updatedState.copy(comments = newComments)
                is AiAnalysisState.Hidden -> updatedState
            }
            _uiState.value = _uiState.value.copy(aiAnalysisState = newAnalysisState)

            Log.d("ReaderViewModel", ">>> 评论提交成功")
        } catch (e: Exception) {
            Log.e("ReaderViewModel", ">>> 评论提交失败: ${e.message}", e)
            // Any failure, including a failed reload, shows the same network message.
            _networkErrorMessage.value = "提交失败，请检查网络后重试"
        }
    }

    fun deleteComment(commentId: Long) {
        // Requires the record dialog to be showing. After deleting, comments are reloaded and the
        // dialog gets its sentence's new list.
        val dialogState = _historyDialogState.value
        if (dialogState !is HistoryDialogState.Showing) return
        viewModelScope.launch {
            try {
                sentenceCommentApi.delete(commentId)
                loadSentenceComments()
                updateAnalyzedSentencesWithComments()
                val comments = _sentenceComments.value.filter {
                    it.paragraphIndex == dialogState.paragraphIndex && it.sentenceText == dialogState.sentence
                }
                _historyDialogState.value = dialogState.copy(comments = comments)
                Log.d("ReaderViewModel", ">>> 评论删除成功")
            } catch (e: Exception) {
                Log.e("ReaderViewModel", ">>> 评论删除失败: ${e.message}", e)
            }
        }
    }

    fun updateCommentInput(text: String) {
        _commentInput.value = text
    }

    fun updateDialogTabIndex(index: Int) {
        _dialogTabIndex.value = index
    }

    fun updateAiSheetTabIndex(index: Int) {
        _aiSheetTabIndex.value = index
    }

    fun likeComment(commentId: Long) {
        viewModelScope.launch {
            try {
                // The server returns the updated comment, which replaces the local copy.
                val result = sentenceCommentApi.like(commentId)
                if (result.isSuccess) {
                    updateCommentInState(result.data!!)
                }
            } catch (e: Exception) {
                Log.e("ReaderViewModel", ">>> 点赞失败: ${e.message}", e)
            }
        }
    }

    fun unlikeComment(commentId: Long) {
        viewModelScope.launch {
            try {
                val result = sentenceCommentApi.unlike(commentId)
                if (result.isSuccess) {
                    updateCommentInState(result.data!!)
                }
            } catch (e: Exception) {
                Log.e("ReaderViewModel", ">>> 取消点赞失败: ${e.message}", e)
            }
        }
    }

    /**
     * 同步内存中的评论状态到弹窗
     */
    private fun updateCommentInState(updatedComment: SentenceCommentRecord) {
        val currentList = _sentenceComments.value.toMutableList()
        // Replaces the comment by id when present. The dialog is filtered again either way.
        val index = currentList.indexOfFirst { it.id == updatedComment.id }
        
        if (index >= 0) {
            currentList[index] = updatedComment
            _sentenceComments.value = currentList
        }

        val currentDialogState = _historyDialogState.value
        if (currentDialogState is HistoryDialogState.Showing) {
            val filteredComments = currentList.filter { 
                it.paragraphIndex == currentDialogState.paragraphIndex && 
                it.sentenceText == currentDialogState.sentence 
            }
            _historyDialogState.value = currentDialogState.copy(comments = filteredComments)
        }
    }

    fun loadReplies(commentId: Long) {
        viewModelScope.launch {
            try {
                val response = sentenceCommentApi.getReplies(commentId)
                if (response.isSuccess) {
                    val current = _commentReplies.value.toMutableMap()
                    // A successful response with null data stores an empty list.
                    current[commentId] = response.data ?: emptyList()
                    _commentReplies.value = current
                }
            } catch (e: Exception) {
                android.util.Log.e("ReaderViewModel", ">>> 加载回复失败: ${e.message}", e)
            }
        }
    }

    fun submitReply(commentId: Long) {
        val content = _replyInput.value.trim()
        if (content.isEmpty()) return

        viewModelScope.launch {
            try {
                val request = SentenceCommentReplyRequest(content = content)
                val response = sentenceCommentApi.reply(commentId, request)
                
                // 🟢 内容违规检查
                if (response.isContentViolation()) {
                    _contentViolationMessage.value = response.message ?: "内容包含违规信息，请修改后重试"
                    return@launch
                }
                
                if (response.isSuccess) {
                    _replyInput.value = ""
                    // loadReplies launches its own coroutine, so the dialog update below does not
                    // wait for the replies, while the comment reload is awaited.
                    loadReplies(commentId)
                    loadSentenceComments()
                    updateAnalyzedSentencesWithComments()
                    
                    val currentDialogState = _historyDialogState.value
                    if (currentDialogState is HistoryDialogState.Showing) {
                        val filteredComments = _sentenceComments.value.filter { 
                            it.paragraphIndex == currentDialogState.paragraphIndex && 
                            it.sentenceText == currentDialogState.sentence 
                        }
                        _historyDialogState.value = currentDialogState.copy(comments = filteredComments)
                    }
                }
            } catch (e: Exception) { 
                android.util.Log.e("ReaderViewModel", ">>> 提交回复失败: ${e.message}", e)
                _networkErrorMessage.value = "提交失败，请检查网络后重试"
            }
        }
    }

    fun deleteReply(replyId: Long, commentId: Long) {
        viewModelScope.launch {
            try {
                // Replies and comments are reloaded after the delete, as in submitReply.
                sentenceCommentApi.deleteReply(replyId)
                loadReplies(commentId)
                loadSentenceComments()
                updateAnalyzedSentencesWithComments()
                
                val currentDialogState = _historyDialogState.value
                if (currentDialogState is HistoryDialogState.Showing) {
                    val filteredComments = _sentenceComments.value.filter { 
                        it.paragraphIndex == currentDialogState.paragraphIndex && 
                        it.sentenceText == currentDialogState.sentence 
                    }
                    _historyDialogState.value = currentDialogState.copy(comments = filteredComments)
                }
            } catch (e: Exception) {
                android.util.Log.e("ReaderViewModel", ">>> 删除回复失败: ${e.message}", e)
            }
        }
    }

    fun updateReplyInput(text: String) { _replyInput.value = text }
    /**
     * Switching the reply target discards any typed reply.
     */
    fun setActiveReplyCommentId(id: Long?) { _activeReplyCommentId.value = id; _replyInput.value = "" }

    /**
     * Speaks the word through the TTS manager in a coroutine.
     */
    fun playWordAudio(word: String, accent: String) { viewModelScope.launch { ttsManager.speak(word) } }

    // ==================== 公共方法 ====================

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
        // Blank input clears the results and cancels any running search at once.
        if (query.isBlank()) {
            _searchResults.value = emptyList()
            _searchLoading.value = false
            searchJob?.cancel()
            return
        }
        // Example: typing "ca" and then "cat" within 300 ms cancels the first search during its
        // delay, so only "cat" is looked up.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _searchLoading.value = true
            _searchError.value = null
            // Debounce typing before hitting the cache or the network
            delay(300L)
            val cached = searchResultCache.get(query)
            if (cached != null) {
                _searchResults.value = cached.results
                _searchLoading.value = false
                return@launch
            }
            try {
                val results = remoteDictionaryRepository.searchWithFallback(query)
                _searchResults.value = results
                // The cache stores whether any result is fuzzy along with the results.
                val hasFuzzy = results.any { it.isFuzzy }
                searchResultCache.put(query, results, hasFuzzy)
            } catch (e: Exception) {
                // A search replaced by a newer one neither sets the error nor falls back.
                if (e is CancellationException) throw e
                Log.e("ReaderViewModel", ">>> Search failed for '$query': ${e.message}", e)
                _searchError.value = "搜索失败，请稍后再试"
                // Fall back to the local dictionary
                try {
                    // The error stays set even when the local fallback returns results.
                    _searchResults.value = dictionaryRepository.search(query)
                } catch (e: Exception) {
                    Log.e("ReaderViewModel", ">>> Local fallback also failed: ${e.message}", e)
                }
            } finally {
                _searchLoading.value = false
            }
        }
    }

    fun clearSearch() {
        searchJob?.cancel()
        _searchQuery.value = ""
        _searchResults.value = emptyList()
        _searchLoading.value = false
        _searchError.value = null
    }

    fun showControls() { _uiState.value = _uiState.value.copy(showControls = true) }
    fun hideControls() { _uiState.value = _uiState.value.copy(showControls = false) }
    fun toggleControls() { _uiState.value = _uiState.value.copy(showControls = !_uiState.value.showControls) }

    /**
     * Jumps to a chapter. It records the backward flag for setPages, updates the title and index,
     * clears pages and neighbour caches, and loads the chapter unless it is already Loaded.
     */
    fun setChapterIndex(index: Int, isBackward: Boolean = false) {
        val content = currentBookContent ?: return
        if (index !in content.chapters.indices) return
        isNavigatingBackward = isBackward

        // Mark old chapter as Loaded if its content is available
        val oldIndex = _uiState.value.currentChapterIndex
        // The chapter being left is marked Loaded when its text is present, so returning to it
        // skips the fetch.
        if (oldIndex != index) {
            val oldChapter = content.chapters.getOrNull(oldIndex)
            if (oldChapter != null && oldChapter.elements.isNotEmpty()) {
                val statesMap = _chapterLoadStates.value.toMutableMap()
                statesMap[oldIndex] = ChapterLoadState.Loaded
                _chapterLoadStates.value = statesMap
            }
        }

        // Update UI state immediately (top bar title, index)
        _uiState.value = _uiState.value.copy(
            currentChapterIndex = index,
            topBarTitle = chapterTopBarTitle(content.chapters, index, content.title),
        )

        // Clear old pages
        paginatedChapterIndex = null
        // Forgetting the paginated chapter keeps setPages from reusing a page index of the old
        // chapter.
        _pages.value = emptyList()
        _currentPage.value = 0

        // Clear adjacent chapter pages
        clearAdjacentChapterPages()

        // Progress is set per chapter until pages arrive. Example: index 4 of 10 gives 50.
        updateProgressFromChapterIndex(index, content.chapters.size)
        val state = _chapterLoadStates.value[index] ?: ChapterLoadState.NotLoaded
        if (state != ChapterLoadState.Loaded) {
            loadChapterContent(index)
        } else {
            // If target chapter already loaded, directly trigger preload
            preloadAheadChapters(index)
        }

        // Reset vertical window when chapter changes in vertical mode
        if (verticalWindow.isActive) {
            // In vertical mode the window starts over around the new chapter.
            resetVerticalWindow(index)
        }
    }

    /** 进度条拖动时按章节跳转；同一章节不重复加载。 */
    fun seekTo(chapterIndex: Int) {
        if (chapterIndex != _uiState.value.currentChapterIndex) setChapterIndex(chapterIndex)
    }

    fun retryCurrentChapter() {
        // Reloads the current chapter whatever its state.
        loadChapterContent(_uiState.value.currentChapterIndex)
    }

    private fun updateProgressFromChapterIndex(chapterIndex: Int, totalChapters: Int) {
        if (totalChapters <= 0) return
        // Example: the first of 4 chapters gives 25 and the last chapter gives 100.
        val progress = ((chapterIndex + 1).toFloat() / totalChapters) * 100f
        _uiState.value = _uiState.value.copy(
            progress = progress.coerceIn(0f, 100f)
        )
    }

    /**
     * Reloads with the last id. loadBook returns early if that book is already ready.
     */
    fun retry() { bookId?.let { loadBook(it) } }

    override fun onCleared() {
        super.onCleared()
        // The timer is stopped first so its open span is counted. flushProgress then writes
        // synchronously and sends the server report through flushServerScope.
        stopReadingTimer()
        flushProgress(FlushSource.ON_CLEARED)
        currentBookContent = null
        chapterTextSnapshot = null
    }

    /**
     * 提取选中单词所在的句子及其段落（元素）索引。选区落在当前页的段落切片上时按选区偏移定位，
     * 否则取本章第一个含该单词的文本段落。
     */
    private fun extractSentenceWithIndex(word: String): SentenceWithParagraphIndex? {
        val state = _uiState.value
        val chapterIndex = if (state.selectedChapterIndex >= 0) state.selectedChapterIndex else state.currentChapterIndex
        val elements = currentBookContent?.chapters?.getOrNull(chapterIndex)?.elements ?: return null
        val slice = findPageForSelection(chapterIndex, state.selectedPageIndex)
            ?.items?.getOrNull(state.selectedSliceItemIndex) as? PageItem.ParagraphSlice
        // With a selected slice the element comes from the selection; otherwise it is the first
        // text element containing the word, or -1 if there is none, which ends in null below.
        val elementIndex = slice?.elementIndex?.takeIf { it >= 0 }
            ?: elements.indexOfFirst { it is BookElement.Text && it.content.contains(word) }
        val text = (elements.getOrNull(elementIndex) as? BookElement.Text)?.content ?: return null
        // With a slice the selection's offset inside the element is used; otherwise the word's
        // first occurrence. Example: "cat" in "The cat sat." without a slice starts at 4, so the
        // scan looks around 4 to 7.
        val start = if (slice != null) state.selectedOffsetInElement else text.indexOf(word)
        if (start < 0) return null
        val sentence = SentenceExtractor.scanSentenceAround(text, start, start + word.length)
        if (sentence.isBlank()) return null
        return SentenceWithParagraphIndex(sentence, elementIndex)
    }

    private data class SelectionLocation(
        val startSliceItemIndex: Int,
        val startOffsetInElement: Int,
        val endSliceItemIndex: Int,
        val endOffsetInElement: Int,
    )

    /**
     * Paragraph index and sentence text together identify a sentence, and comments and analyses
     * are matched to it by that pair.
     */
    data class SentenceContext(val paragraphIndex: Int, val sentenceText: String)

    /**
     * paragraphIndex holds the element index within the chapter.
     */
    private data class SentenceWithParagraphIndex(val sentence: String, val paragraphIndex: Int)
}
