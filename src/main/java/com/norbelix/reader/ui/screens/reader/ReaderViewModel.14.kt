package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.SentenceAnalysisApi
import com.norbelix.reader.data.repository.AiStreamingRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class ReaderViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(ReaderUiState())
    private var bookId: String? = null
    private val sentenceAnalysisApi = SentenceAnalysisApi()
    private val aiStreamingRepository = AiStreamingRepository()
    private val _analyzedSentences = MutableStateFlow<List<AnalyzedSentence>>(emptyList())
    private val selectedAiModel: StateFlow<String> = MutableStateFlow("")
    private val _historyDialogState = MutableStateFlow<HistoryDialogState>(HistoryDialogState.Hidden)

    // ===== AI翻译表 =====

    private var aiTranslationJob: Job? = null

    /**
     * 触发句子翻译
     */
    fun translateSentence(word: String) {
        val sentenceInfo = extractSentenceWithIndex(word)
        if (sentenceInfo == null) {
            _uiState.value = _uiState.value.copy(
                aiTranslationState = AiTranslationState.Error("", "无法提取包含该单词的句子")
            )
            _uiState.value = _uiState.value.copy(showAiTranslation = true)
            return
        }

        // 防抖：同一句子在 Loading 或 Streaming 中，忽略重复调用
        val currentState = _uiState.value.aiTranslationState
        // Repeated taps on a sentence already being translated only reopen the card, so the
        // running request is neither cancelled nor restarted.
        val isSameSentence = when (currentState) {
            is AiTranslationState.Loading -> currentState.sentence == sentenceInfo.sentence
            is AiTranslationState.Streaming -> currentState.sentence == sentenceInfo.sentence
            else -> false
        }
        if (isSameSentence) {
            _uiState.value = _uiState.value.copy(showSentenceMenu = false, showAiTranslation = true)
            return
        }

        // Only one translation job may write to the state at a time, so the previous job is
        // cancelled before a new one is launched.
        aiTranslationJob?.cancel()

        _uiState.value = _uiState.value.copy(
            showSentenceMenu = false,
            showAiTranslation = true,
            aiTranslationState = AiTranslationState.Loading(sentenceInfo.sentence)
        )

        val sentence = sentenceInfo.sentence
        // The model is read once here, so the job keeps using the model chosen at the time of the
        // call even if the selection changes while it runs.
        val modelId = selectedAiModel.value
        aiTranslationJob = viewModelScope.launch {
            try {
                val flow = aiStreamingRepository.streamTranslation(
                    sentence = sentence,
                    modelId = modelId,
                    isRegeneration = false
                )
                flow
                    .catch { e ->
                        Log.e("ReaderViewModel", ">>> 翻译流错误: ${e.message}", e)
                        // The catch operator handles errors raised inside the flow and shows a
                        // friendly message. Exceptions thrown before collection starts go to the
                        // outer catch instead.
                        val friendlyError = friendlyTranslationError(e)
                        _uiState.value = _uiState.value.copy(
                            aiTranslationState = AiTranslationState.Error(sentence, friendlyError)
                        )
                    }
                    .collect { event ->
                        when (event) {
                            is StreamingEvent.Progress -> {
                                val currentState = _uiState.value.aiTranslationState
                                val newText: String
                                val newSegments: List<TranslationSegment>
                                // Any state other than Loading or Streaming means the card was
                                // reset or already failed, so late Progress events are dropped.
                                when (currentState) {
                                    is AiTranslationState.Loading -> {
                                        newText = event.translation
                                        newSegments = event.segments
                                    }
                                    is AiTranslationState.Streaming -> {
                                        // Progress carries only new text, which is appended to
                                        // what has streamed so far. Segments are not merged; each
                                        // event's list replaces the old one.
                                        newText = currentState.text + event.translation
                                        newSegments = event.segments
                                    }
                                    else -> return@collect
                                }
                                _uiState.value = _uiState.value.copy(
                                    aiTranslationState = AiTranslationState.Streaming(sentence, newText, newSegments, false)
                                )
                            }
                            is StreamingEvent.Complete -> {
                                val currentState = _uiState.value.aiTranslationState
                                when (currentState) {
                                    is AiTranslationState.Loading, is AiTranslationState.Streaming -> {
                                        // Complete carries the full translation, so it replaces
                                        // the accumulated text rather than appending to it.
                                        _uiState.value = _uiState.value.copy(
                                            aiTranslationState = AiTranslationState.Streaming(sentence, event.translation, event.segments, isComplete = true),
                                            isRegenerating = false
                                        )
                                    }
                                    else -> {}
                                }
                            }
                            is StreamingEvent.Error -> {
                                _uiState.value = _uiState.value.copy(
                                    aiTranslationState = AiTranslationState.Error(sentence, event.message),
                                    isRegenerating = false
                                )
                            }
                            is StreamingEvent.Start -> {
                                // 不做处理，以 Loading 状态等待第一个 Progress
                            }
                        }
                    }
                // 流正常结束时，确保状态为完成
                val currentState = _uiState.value.aiTranslationState
                // A flow that ends without sending Complete still marks the streamed text as
                // finished, so the card does not stay in progress.
                if (currentState is AiTranslationState.Streaming) {
                    _uiState.value = _uiState.value.copy(
                        aiTranslationState = currentState.copy(isComplete = true)
                    )
                }
            } catch (e: Exception) {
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
        val sentence: String = when (val state = _uiState.value.aiTranslationState) {
            is AiTranslationState.Loading -> state.sentence
            is AiTranslationState.Streaming -> state.sentence
            is AiTranslationState.Error -> state.sentence
            is AiTranslationState.Hidden -> return
        }
        // An extraction failure stores an Error with an empty sentence, so regeneration has
        // nothing to resend and stops here.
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
                    modelId = modelId,
                    isRegeneration = true
                )
                flow
                    .catch { e ->
                        Log.e("ReaderViewModel", ">>> 重新翻译流错误: ${e.message}", e)
                        val friendlyError = friendlyTranslationError(e)
                        _uiState.value = _uiState.value.copy(
                            aiTranslationState = AiTranslationState.Error(sentence, friendlyError)
                        )
                    }
                    .collect { event ->
                        when (event) {
                            is StreamingEvent.Progress -> {
                                val currentState = _uiState.value.aiTranslationState
                                val newText: String
                                val newSegments: List<TranslationSegment>
                                when (currentState) {
                                    is AiTranslationState.Loading -> {
                                        newText = event.translation
                                        newSegments = event.segments
                                    }
                                    is AiTranslationState.Streaming -> {
                                        // Same rule as the first translation: append the text
                                        // delta and replace the segments.
                                        newText = currentState.text + event.translation
                                        newSegments = event.segments
                                    }
                                    else -> return@collect
                                }
                                _uiState.value = _uiState.value.copy(
                                    aiTranslationState = AiTranslationState.Streaming(sentence, newText, newSegments, false)
                                )
                            }
                            is StreamingEvent.Complete -> {
                                // Unlike the first translation, Complete is applied here whatever
                                // the current state is.
                                _uiState.value = _uiState.value.copy(
                                    aiTranslationState = AiTranslationState.Streaming(sentence, event.translation, event.segments, isComplete = true),
                                    isRegenerating = false
                                )
                            }
                            is StreamingEvent.Error -> {
                                _uiState.value = _uiState.value.copy(
                                    aiTranslationState = AiTranslationState.Error(sentence, event.message),
                                    isRegenerating = false
                                )
                            }
                            is StreamingEvent.Start -> {
                                // 不做处理
                            }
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
                Log.e("ReaderViewModel", ">>> 重新翻译失败: ${e.message}", e)
                _uiState.value = _uiState.value.copy(
                    aiTranslationState = AiTranslationState.errorFrom(sentence, e)
                )
            }
        }
    }

    /**
     * 关闭翻译卡片
     */
    fun dismissAiTranslation() {
        _uiState.value = _uiState.value.copy(showAiTranslation = false)
    }

    // ===== 记录历史对话框表 =====

    fun dismissHistoryDialog() {
        val current = _historyDialogState.value
        if (current is HistoryDialogState.Showing) {
            // While showing, the dialog stays open and only the generating flag is cleared. Any
            // other state becomes Hidden.
            _historyDialogState.value = current.copy(isGenerating = false)
        } else {
            _historyDialogState.value = HistoryDialogState.Hidden
        }
    }

    // ===== 句子分析辅助表 =====

    /**
     * 加载当前章节的句子分析记录
     */
    private suspend fun loadAnalyzedSentences() {
        val bid = bookId ?: return
        // A missing or non-numeric book id, for example "abc", skips loading without an error,
        // while "42" queries book 42.
        val bookIdLong = bid.toLongOrNull() ?: return
        val chapterIndex = _uiState.value.currentChapterIndex

        try {
            val result = sentenceAnalysisApi.query(bookIdLong, chapterIndex)
            if (result.isSuccess) {
                // A successful result is expected to carry data. A null here throws, and the
                // exception is caught and logged below.
                val records = result.data!!
                val analyzed = records.map { record ->
                    AnalyzedSentence(
                        paragraphIndex = record.paragraphIndex,
                        sentence = record.sentenceText,
                        analysisResult = record.analysisResult
                    )
                }
                // The list is replaced only on success. On failure the previous chapter's records
                // stay in place.
                _analyzedSentences.value = analyzed
                Log.d("ReaderViewModel", ">>> 加载句子分析记录: count=${analyzed.size}")
            }
        } catch (e: Exception) {
            Log.e("ReaderViewModel", ">>> 加载句子分析记录失败: ${e.message}", e)
        }

        // 加载评论信息并更新分析列表
        loadSentenceComments()
        updateAnalyzedSentencesWithComments()
    }

}
