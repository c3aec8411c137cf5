package com.norbelix.reader.ui.screens.reader

import android.app.Application
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.ApiModule
import com.norbelix.reader.data.api.DictApiService
import com.norbelix.reader.data.api.SentenceAnalysisApi
import com.norbelix.reader.data.api.SentenceAnalysisSaveRequest
import com.norbelix.reader.data.api.SentenceCommentRecord
import com.norbelix.reader.data.api.SentenceCommentReplyRecord
import com.norbelix.reader.data.local.ChapterCacheManager
import com.norbelix.reader.data.local.DatabaseModule
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.data.model.AiModels
import com.norbelix.reader.data.model.AiStreamError
import com.norbelix.reader.data.model.AiStreamErrorCode
import com.norbelix.reader.data.model.WordSearchResult
import com.norbelix.reader.data.repository.AiStreamingRepository
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.data.repository.DictionaryRepository
import com.norbelix.reader.data.repository.HighlightRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ReaderViewModel(
    application: Application
) : ViewModel() {

    private val dictionaryRepository = DictionaryRepository(application, DictApiService.create())
    private val bookRepository = BookRepository(application)
    private val chapterCacheManager = ChapterCacheManager(application)
    internal val preferencesDataStore = PreferencesDataStore(application)
    private val highlightRepository = HighlightRepository(DatabaseModule.getHighlightDao())
    private val aiStreamingRepository = AiStreamingRepository(application, ApiModule.apiService)
    private val sentenceAnalysisApi: SentenceAnalysisApi = ApiModule.sentenceAnalysisApi

    companion object {
        private const val TAG = "ReaderViewModel"
    }

    /** 当前书籍 ID：优先取已加载内容中的 bookId，否则解析 bookId 字符串，失败时为 0。 */
    private val renderBookId: Long
        get() {
            val content = currentBookContent ?: return bookId?.toLongOrNull() ?: 0L
            return content.bookId
        }

    /** 一次性标志：跳过下一次分页重排。 */
    private var skipNextPagination = false

    /** 查询是否需要跳过分页重排 */
    fun shouldSkipPagination(): Boolean = skipNextPagination

    /** 消耗跳过标志，后续分页恢复正常 */
    fun consumeSkipPagination() { skipNextPagination = false }

    // ======== 前台状态 ========
    @Volatile
    var isForegroundActive: Boolean = false

    // ======== 章节列表缓存 ========
    private var currentBookContent: BookRepository.BookContent? = null

    // ======== 搜索结果 ========
    val searchResults: StateFlow<List<WordSearchResult>> = dictionaryRepository.searchResults
    val searchLoading: StateFlow<Boolean> = dictionaryRepository.isLoading
    val searchError: StateFlow<String?> = dictionaryRepository.error

    // ======== TTS 播放状态 ========
    val isPlayingAudio: StateFlow<Boolean> = dictionaryRepository.isPlayingAudio

    // ======== 加入生词本状态 ========
    val wordAddedToVocabulary: StateFlow<Boolean> = dictionaryRepository.wordAddedToVocabulary

    // ======== 页面导航状态 ========
    private val _readerState = MutableStateFlow(ReaderState())
    val readerState: StateFlow<ReaderState> = _readerState.asStateFlow()

    // ======== 阅读偏好设置 ========
    val preferencesState: StateFlow<ReaderPreferencesState> = combine(
        preferencesDataStore.fontSize,
        preferencesDataStore.fontFamily,
        preferencesDataStore.lineSpacing,
        preferencesDataStore.letterSpacing,
        preferencesDataStore.readerTheme,
        preferencesDataStore.fontColor,
        preferencesDataStore.backgroundColor,
        preferencesDataStore.marginTop,
        preferencesDataStore.marginBottom,
        preferencesDataStore.marginLeft,
        preferencesDataStore.marginRight,
        preferencesDataStore.paragraphSpacing,
        preferencesDataStore.paddingHorizontal
    ) { values ->
        var i = 0
        // The casts must follow the exact order of the flows passed to combine. Adding or moving a
        // preference means changing both lists together.
        val fontSize = values[i++] as Int
        val fontFamilyName = values[i++] as String
        val lineSpacing = values[i++] as Float
        val letterSpacing = values[i++] as Float
        val themeName = values[i++] as String
        val fontColorHex = values[i++] as String
        val bgColorHex = values[i++] as String
        val mT = values[i++] as Float
        val mB = values[i++] as Float
        val mL = values[i++] as Float
        val mR = values[i++] as Float
        val pSp = values[i++] as Float
        // The last read leaves i unchanged, and 13 flows give indices 0 to 12.
        val pH = values[i] as Float
        ReaderPreferencesState(
            fontSize = fontSize,
            fontFamily = try { ReaderFontFamily.valueOf(fontFamilyName) } catch (_: Exception) { ReaderFontFamily.SYSTEM },
            fontWeight = ReaderFontWeight.NORMAL,
            lineHeight = lineSpacing,
            letterSpacing = letterSpacing,
            theme = try { ReaderTheme.valueOf(themeName) } catch (_: Exception) { ReaderTheme.GREEN },
            fontColorHex = fontColorHex.ifEmpty { null },
            bgColorHex = bgColorHex.ifEmpty { null },
            scrollMode = ReaderScrollMode.PAGE,
            marginTop = mT,
            marginBottom = mB,
            marginLeft = mL,
            marginRight = mR,
            paragraphSpacing = pSp,
            paddingHorizontal = pH,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ReaderPreferencesState())

    // ======== 高亮 ========
    val highlights: StateFlow<List<HighlightEntity>> = highlightRepository.allHighlights
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // ========== UI 状态 ==========
    private val _uiState = MutableStateFlow(ReaderUiState(currentFirstVisibleChapterIndex = 0))
    val uiState: StateFlow<ReaderUiState> = _uiState.asStateFlow()

    /**
     * This is derived from _uiState, so it changes only when the UI state changes. It is never set
     * directly.
     */
    val currentPosition: StateFlow<ReaderPosition> = _uiState
        .map { state -> state.toReaderPosition() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ReaderPosition())

    val chapterLoadStates: StateFlow<Map<Int, ChapterLoadState>> = _uiState
        .map { it.chapterLoadStates }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    private val _analyzedSentences = MutableStateFlow<List<AnalyzedSentence>>(emptyList())
    val analyzedSentences: StateFlow<List<AnalyzedSentence>> = _analyzedSentences.asStateFlow()

    private var bookId: String? = null

    /** 当前选中的 AI 模型 */
    val selectedAiModel: StateFlow<String> =
        preferencesDataStore.aiAnalysisModel
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AiModels.DEFAULT_MODEL)

    // 弹窗状态
    private val _historyDialogState = MutableStateFlow<HistoryDialogState>(HistoryDialogState.Hidden)
    val historyDialogState: StateFlow<HistoryDialogState> = _historyDialogState.asStateFlow()

    // ======== 句子评论 ========
    private val _sentenceComments = MutableStateFlow<List<SentenceCommentRecord>>(emptyList())
    val sentenceComments: StateFlow<List<SentenceCommentRecord>> = _sentenceComments.asStateFlow()

    private val _commentInput = MutableStateFlow("")
    val commentInput: StateFlow<String> = _commentInput.asStateFlow()

    private val _dialogTabIndex = MutableStateFlow(0)
    val dialogTabIndex: StateFlow<Int> = _dialogTabIndex.asStateFlow()

    private val _aiSheetTabIndex = MutableStateFlow(0)
    val aiSheetTabIndex: StateFlow<Int> = _aiSheetTabIndex.asStateFlow()

    private val _isMember = MutableStateFlow(false)
    val isMember: StateFlow<Boolean> = _isMember.asStateFlow()

    private val _commentReplies = MutableStateFlow<Map<Long, List<SentenceCommentReplyRecord>>>(emptyMap())
    val commentReplies: StateFlow<Map<Long, List<SentenceCommentReplyRecord>>> = _commentReplies.asStateFlow()

    private val _replyInput = MutableStateFlow("")
    val replyInput: StateFlow<String> = _replyInput.asStateFlow()

    private val _activeReplyCommentId = MutableStateFlow<Long?>(null)
    val activeReplyCommentId: StateFlow<Long?> = _activeReplyCommentId.asStateFlow()

    // ======== 联网异常与内容违规 ========

    /** AI 分析失败时展示的提示文本 */
    internal val _networkErrorMessage = MutableStateFlow("")

    /** 内容安全违规提示文本 */
    internal val _contentViolationMessage = MutableStateFlow<String?>(null)
    val contentViolationMessage: StateFlow<String?> = _contentViolationMessage.asStateFlow()

    /** 最近一次 AI 分析的错误码 */
    private val _lastStreamErrorCode = MutableStateFlow(AiStreamErrorCode.UNKNOWN)

    fun updateAiModel(model: String) {
        viewModelScope.launch {
            preferencesDataStore.setAiAnalysisModel(model)
        }
    }

    /**
     * Reuses the current selection and forces a new request rather than a cached result.
     */
    fun regenerateAiAnalysis() {
        val text = _uiState.value.selectedText
        analyzeSentence(text, forceRefresh = true)
    }

    /** 句子记录页"重新生成"：取消旧任务 + 重设文本 + 重新调用 AI 流式接口进行分析 */

    // 句子记录重新生成的任务句柄，仅当前任务结束时清理 isLoading
    private var recordRegenJob: Job? = null

    fun regenerateSentenceRecordAnalysis() {
        val currentState = _historyDialogState.value
        if (currentState !is HistoryDialogState.Showing) return
        val sentence = currentState.sentence
        val paragraphIndex = currentState.paragraphIndex
        val model = selectedAiModel.value
        // Returns before cancelling or touching the dialog when bookId is missing or not numeric,
        // because the save request needs a Long id.
        val bookId = this.bookId?.toLongOrNull() ?: return
        val chapterIndex = _uiState.value.currentChapterIndex

        // 取消上一次正在进行的重新生成
        recordRegenJob?.cancel()

        // 立即隐藏旧文本，显示 loading
        _historyDialogState.value = currentState.copy(result = "", isLoading = true)

        // The job is launched in viewModelScope, so it is cancelled when the ViewModel is cleared.
        val job = viewModelScope.launch {
            var streamResult = StringBuilder()

            try {
                aiStreamingRepository.streamAnalysis(sentence, model, forceTextGen = true).collect { chunk ->
                    streamResult.append(chunk)
                    // The state is read again for every chunk, because the dialog may have been
                    // hidden meanwhile. Chunks still accumulate then, but a Hidden dialog is never
                    // reopened.
                    val streamingState = _historyDialogState.value as? HistoryDialogState.Showing
                    if (streamingState != null) {
                        _historyDialogState.value = streamingState.copy(result = streamResult.toString())
                    }
                }

                // 保存到后端
                try {
                    sentenceAnalysisApi.save(
                        SentenceAnalysisSaveRequest(
                            bookId = bookId,
                            chapterIndex = chapterIndex,
                            paragraphIndex = paragraphIndex,
                            sentenceText = sentence,
                            content = streamResult.toString(),
                        )
                    )
                    // 同步列表缓存
                    val newEntry = AnalyzedSentence(
                        paragraphIndex = paragraphIndex,
                        sentenceText = sentence,
                        content = streamResult.toString(),
                        model = model,
                    )
                    val currentList = _analyzedSentences.value.toMutableList()
                    // Replaces any earlier entry with the same paragraphIndex and sentenceText, so
                    // the cache holds at most one analysis per sentence, and the fresh entry moves
                    // to the end of the list.
                    currentList.removeAll { it.paragraphIndex == paragraphIndex && it.sentenceText == sentence }
                    currentList.add(newEntry)
                    // A new list is assigned instead of mutating the old one so the StateFlow sees
                    // a changed value and emits.
                    _analyzedSentences.value = currentList
                    Log.d(TAG, ">>> 句子记录页重新生成保存成功")
                } catch (e: Exception) {
                    Log.e(TAG, ">>> 句子记录页重新生成保存失败: ${e.message}", e)
                }
            } catch (e: Exception) {
                Log.e(TAG, ">>> 句子记录页重新生成失败: ${e.message}", e)
                // Any exception that is not an AiStreamError is treated as UNKNOWN, so the generic
                // retry text is shown.
                _networkErrorMessage.value = when ((e as? AiStreamError)?.code ?: AiStreamErrorCode.UNKNOWN) {
                    AiStreamErrorCode.VIP_REQUIRED -> "该模型为会员专享，请开通会员后使用"
                    AiStreamErrorCode.VIP_EXPIRED -> "您的会员已过期，请续费"
                    AiStreamErrorCode.QUOTA_EXCEEDED -> "今日调用次数已达上限，请明日再试"
                    AiStreamErrorCode.CONCURRENT_LIMIT -> "上一个请求还在进行中，请稍候"
                    AiStreamErrorCode.UNKNOWN -> "分析失败，请重试"
                }
                _lastStreamErrorCode.value = (e as? AiStreamError)?.code ?: AiStreamErrorCode.UNKNOWN
            } finally {
                // Only the job still stored in recordRegenJob may clear isLoading. A cancelled
                // older job reaching finally must not switch off the spinner of the newer run that
                // replaced it. The sentence and paragraph check also leaves a dialog now showing
                // another sentence untouched.
                if (recordRegenJob == coroutineContext[Job]) {
                    val finalState = _historyDialogState.value as? HistoryDialogState.Showing
                    if (finalState != null && finalState.sentence == sentence && finalState.paragraphIndex == paragraphIndex) {
                        _historyDialogState.value = finalState.copy(isLoading = false)
                    }
                }
            }
        }
        // The handle is stored after launch. The finally block compares against it to decide
        // whether it is still the current run.
        recordRegenJob = job
    }

    /** 关闭联网异常弹窗 */
    fun dismissNetworkError() {
        // The error code is reset together with the message, so the next failure does not show a
        // stale code.
        _networkErrorMessage.value = ""
        _lastStreamErrorCode.value = AiStreamErrorCode.UNKNOWN
    }

    /** 关闭内容违规弹窗 */
    fun dismissContentViolation() {
        // null means no violation prompt is shown.
        _contentViolationMessage.value = null
    }

}
