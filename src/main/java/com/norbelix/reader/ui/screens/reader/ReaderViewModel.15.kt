package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.SentenceCommentApi
import com.norbelix.reader.data.api.SentenceCommentRecord
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ReaderViewModel : ViewModel() {

    private var bookId: String? = null

    private val _uiState = MutableStateFlow(ReaderUiState())

    private val _analyzedSentences = MutableStateFlow<List<AnalyzedSentence>>(emptyList())

    private val _historyDialogState = MutableStateFlow<HistoryDialogState>(HistoryDialogState.Hidden)
    private val _sentenceComments = MutableStateFlow<List<SentenceCommentRecord>>(emptyList())
    private val _commentInput = MutableStateFlow("")
    private val _dialogTabIndex = MutableStateFlow(0)
    private val _aiSheetTabIndex = MutableStateFlow(0)

    /**
     * Does nothing when the book id is missing or not numeric. A failed query keeps the previous
     * comments, while a successful one with null data clears them.
     */
    private suspend fun loadSentenceComments() {
        val currentBookId = bookId ?: return
        val bid = currentBookId.toLongOrNull() ?: return
        val chapterIndex = _uiState.value.currentChapterIndex
        try {
            val result = sentenceCommentApi.query(bid, chapterIndex)
            if (result.isSuccess) {
                _sentenceComments.value = result.data ?: emptyList()
                Log.d("ReaderViewModel", ">>> 加载句子评论: count=${_sentenceComments.value.size}")
            }
        } catch (e: Exception) {
            Log.e("ReaderViewModel", ">>> 加载句子评论失败: ${e.message}", e)
        }
    }

    /**
     * Adds a placeholder with a blank analysisResult for each commented sentence that has no entry
     * yet, so commented sentences show up in the analyzed list. Entries are only added, never
     * removed. Several comments on the same paragraph and sentence add just one placeholder.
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

    /**
     * Always builds a fresh dialog state, even for the sentence already shown, and never starts an
     * analysis. A blank result is shown when none exists.
     */
    fun commentSentence(word: String) {
        val swi = extractSentenceWithIndex(word) ?: return
        _uiState.value = _uiState.value.copy(
            showAiSheet = false
        )
        // The comment entry opens tab index 1, while openSentenceAnalysis uses 0.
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
        val swi = extractSentenceWithIndex(word) ?: return
        _uiState.value = _uiState.value.copy(
            showAiSheet = false
        )
        _dialogTabIndex.value = 0
        val current = _historyDialogState.value
        // Reopening the sentence already shown only expands the dialog. It keeps the current
        // result and comments and starts no new analysis.
        if (current is HistoryDialogState.Showing &&
            current.sentence == swi.sentence && current.paragraphIndex == swi.paragraphIndex) {
            _historyDialogState.value = current.copy(isExpanded = true)
            return
        }

        val comments = _sentenceComments.value.filter {
            it.paragraphIndex == swi.paragraphIndex && it.sentenceText == swi.sentence
        }
        val existing = _analyzedSentences.value.firstOrNull { it.paragraphIndex == swi.paragraphIndex && it.sentenceText == swi.sentence }
        // A blank result counts as no analysis, so a comment placeholder still triggers
        // regeneration when the dialog opens.
        val hasAnalysis = existing != null && !existing.analysisResult.isBlank()
        val result = existing?.analysisResult ?: ""

        _historyDialogState.value = HistoryDialogState.Showing(
            sentence = swi.sentence,
            result = result,
            comments = comments,
            paragraphIndex = swi.paragraphIndex,
            needsAnalysis = !hasAnalysis
        )

        if (!hasAnalysis) {
            regenerateSentenceRecordAnalysis()
        }
    }

    /**
     * An in-flight AI analysis (Loading or Streaming) takes precedence over the open dialog when
     * picking the sentence a comment belongs to.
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
        // Returns quietly when there is no sentence or no numeric book id. The typed input is kept
        // in that case.
        val ctx = currentSentenceContext() ?: return
        val bid = bookId ?: return
        val bookIdLong = bid.toLongOrNull() ?: return
        val chapterIndex = _uiState.value.currentChapterIndex

        viewModelScope.launch {
            try {
                val result = sentenceCommentApi.create(bookIdLong, chapterIndex, ctx.paragraphIndex, ctx.sentence, content)
                if (result.isSuccess) {
                    // The input is cleared only after the server accepts the comment.
                    _commentInput.value = ""
                    // Comments must be reloaded before the merge and the filter below, since both
                    // read _sentenceComments.
                    loadSentenceComments()
                    updateAnalyzedSentencesWithComments()
                    val dialogState = _historyDialogState.value
                    if (dialogState is HistoryDialogState.Showing) {
                        _historyDialogState.value = dialogState.copy(
                            comments = _sentenceComments.value.filter {
                                it.paragraphIndex == ctx.paragraphIndex && it.sentenceText == ctx.sentence
                            }
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e("ReaderViewModel", ">>> 评论提交失败: ${e.message}", e)
            }
        }
    }

    fun deleteComment(commentId: Long) {
        // The comment list is filtered against the sentence shown when delete was requested, and
        // the result is copied onto that same dialog state.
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
                val result = sentenceCommentApi.like(commentId)
                if (result.isSuccess) {
                    // The record returned by the server replaces the local one, so like counts
                    // follow the server.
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

    private val sentenceCommentApi = SentenceCommentApi()

}
