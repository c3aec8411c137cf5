package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.SentenceAnalysisApi
import com.norbelix.reader.data.api.SentenceAnalysisSaveRequest
import com.norbelix.reader.data.api.SentenceCommentRecord
import com.norbelix.reader.data.repository.AiStreamingRepository
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.data.repository.SettingsRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ReaderViewModel(
    private val aiStreamingRepository: AiStreamingRepository,
    private val sentenceAnalysisApi: SentenceAnalysisApi,
    settingsRepository: SettingsRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(ReaderUiState(isLoading = true))

    private var currentBookContent: BookRepository.BookContent? = null

    /**
     * Eagerly keeps value current, so analyzeSentence can read it synchronously at tap time.
     */
    private val selectedAiModel: StateFlow<String> = settingsRepository.selectedAiModel
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    private val _sentenceComments = MutableStateFlow<List<SentenceCommentRecord>>(emptyList())

    private val _analyzedSentences = MutableStateFlow<List<AnalyzedSentence>>(emptyList())
    private var bookId: String? = null

    // 当前进行中的句子分析任务
    private var aiAnalysisJob: Job? = null

    // AI面板当前Tab索引
    private val _aiSheetTabIndex = MutableStateFlow(0)

    /**
     * 分析选中的单词所在的句子（调用 AI 流式分析）。
     * @param word 选中的单词
     * @param forceRefresh 是否强制刷新（忽略缓存）
     */
    fun analyzeSentence(word: String, forceRefresh: Boolean) {
        // 记录 tap 时刻的上下文快照
        val selectedModel = selectedAiModel.value
        // Taken before launch, so the coroutine compares against the chapter as it was when
        // tapped.
        val elements = currentBookContent?.chapters
            ?.getOrNull(_uiState.value.currentChapterIndex)?.elements

        // 提取包含该单词的句子
        val extracted = extractSentenceWithIndex(word)
        if (extracted == null) {
            _uiState.value = _uiState.value.copy(
                aiAnalysisState = AiAnalysisState.Error(word = "", message = "无法提取包含该单词的句子")
            )
            return
        }

        // 去重：如果正在加载或流式分析同一个句子，直接打开面板
        if (!forceRefresh) {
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
                _uiState.value = _uiState.value.copy(showAiSheet = true, showControls = false)
                _aiSheetTabIndex.value = 0
                return
            }
        }

        // 如果不是强制刷新，先检查缓存
        if (!forceRefresh) {
            // The cache key includes the model, so switching models misses the cache. The comments
            // filter below ignores the model.
            val cached = _analyzedSentences.value.find {
                it.model == selectedModel &&
                it.paragraphIndex == extracted.paragraphIndex &&
                it.sentenceText == extracted.sentence
            }
            if (cached != null) {
                val cachedComments = _sentenceComments.value.filter {
                    it.paragraphIndex == extracted.paragraphIndex && it.sentenceText == extracted.sentence
                }
                _uiState.value = _uiState.value.copy(
                    aiAnalysisState = AiAnalysisState.Streaming(
                        sentence = cached.sentenceText,
                        paragraphIndex = cached.paragraphIndex,
                        content = cached.analysisResult,
                        isFinished = true,
                        comments = cachedComments
                    ),
                    showAiSheet = true,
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
            showAiSheet = true,
            showControls = false
        )
        _aiSheetTabIndex.value = 0

        aiAnalysisJob = viewModelScope.launch {
            try {
                // A missing or non-numeric bookId ends the job here, before any streaming or
                // saving.
                val currentBookId = bookId ?: return@launch
                val bookIdLong = currentBookId.toLongOrNull() ?: return@launch
                // A negative selectedChapterIndex falls back to currentChapterIndex.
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
                    // Reference comparison, so only a replaced elements list is reported; it only
                    // logs, and the work continues against the snapshot taken at tap time.
                    if (currentElements !== elements) {
                        Log.d("ReaderViewModel", ">>> 章节内容在分析期间被替换，按 tap 时刻快照继续")
                    }
                }

                // 调用 AI 流式分析
                val streamFlow = aiStreamingRepository.streamAnalysis(sentence, selectedModel, forceRefresh)
                // catch only sees exceptions from the upstream flow. Exceptions thrown inside
                // collect reach the outer catch instead. After catch the flow completes normally,
                // so the code below still runs, but the state is then Error and nothing is saved.
                streamFlow.catch { e ->
                    Log.e("ReaderViewModel", ">>> 句子分析流式出错: ${e.message}", e)
                    // A stream error also hides the sheet.
                    _uiState.value = _uiState.value.copy(
                        aiAnalysisState = AiAnalysisState.Error(sentence, e.message ?: "分析失败"),
                        showAiSheet = false
                    )
                }.collect { event ->
                    when (event) {
                        is AiStreamEvent.Content -> {
                            // 把新片段追加到同一句子已流出的内容之后
                            val current = _uiState.value.aiAnalysisState
                            // The first chunk after Loading, or after a switch to another
                            // sentence, starts from empty. For example, "ab" plus a chunk "c"
                            // gives "abc".
                            val previousContent = if (current is AiAnalysisState.Streaming &&
                                current.sentence == sentence &&
                                current.paragraphIndex == paragraphIndex
                            ) current.content else ""
                            _uiState.value = _uiState.value.copy(
                                aiAnalysisState = AiAnalysisState.Streaming(
                                    sentence = sentence,
                                    paragraphIndex = paragraphIndex,
                                    content = previousContent + event.text,
                                    isFinished = false
                                ),
                                showAiSheet = true
                            )
                        }

                        else -> {
                            // 其他事件忽略
                        }
                    }
                }

                // 流式分析完成：附上已有评论并保存分析结果
                val streaming = _uiState.value.aiAnalysisState
                // Only a state that is still Streaming is finalized and saved. If no Content event
                // arrived, it is still Loading and nothing is saved.
                if (streaming is AiAnalysisState.Streaming) {
                    // 筛选该句子已有的评论
                    val existingComments = _sentenceComments.value
                        .filter { it.paragraphIndex == paragraphIndex && it.sentenceText == sentence }

                    _uiState.value = _uiState.value.copy(
                        aiAnalysisState = streaming.copy(
                            isFinished = true,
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
                        // Removing before adding keeps at most one entry per model, paragraph and
                        // sentence. Assigning a new list makes the StateFlow emit.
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
                Log.e("ReaderViewModel", ">>> 句子分析失败: ${e.message}", e)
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
        // Only hides the sheet. The analysis state and any running job are kept, so a tap on the
        // same sentence reopens it without restarting.
        _uiState.value = _uiState.value.copy(showAiSheet = false)
    }
}
