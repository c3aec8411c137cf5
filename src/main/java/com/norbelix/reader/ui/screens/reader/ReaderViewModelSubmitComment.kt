package com.norbelix.reader.ui.screens.reader

import android.util.Log

import com.norbelix.reader.data.api.SentenceCommentCreateRequest
import com.norbelix.reader.data.model.isContentViolation

/**
 * 提交句子评论，成功后刷新评论列表以及对话框与 AI 分析中的评论。
 */
internal suspend fun ReaderViewModel.runSubmitComment(
    bookIdLong: Long,
    chapterIdx: Int,
    ctx: ReaderViewModel.SentenceContext,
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
        // On a content violation it returns early, so the typed input and comment lists stay as
        // they were for editing and resending.
        if (result.isContentViolation()) {
            _contentViolationMessage.value = result.message ?: "内容包含违规信息，请修改后重试"
            return
        }

        // 清空输入框并刷新评论列表
        _commentInput.value = ""
        loadSentenceComments()

        // 加载所有评论后，重新更新 analyzedSentences
        updateAnalyzedSentencesWithComments()

        // Comments for the submitted sentence are matched by paragraph index and exact sentence
        // text, after the reload above.
        val newComments = _sentenceComments.value.filter {
            it.paragraphIndex == ctx.paragraphIndex && it.sentenceText == ctx.sentenceText
        }
        
        // 更新评论展开对话框的评论列表
        val currentHistoryState = _historyDialogState.value
        // Only a dialog open on this same sentence gets the new list.
        if (currentHistoryState is HistoryDialogState.Showing &&
            currentHistoryState.paragraphIndex == ctx.paragraphIndex &&
            currentHistoryState.sentence == ctx.sentenceText) {
            _historyDialogState.value = currentHistoryState.copy(comments = newComments)
        }
        
        // 更新 AI 分析结果的评论列表
        val updatedState = _uiState.value.aiAnalysisState
        // Hidden carries no comments, so it passes through unchanged.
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
        // Any exception, including one from the reload steps, is reported as a network failure.
        _networkErrorMessage.value = "提交失败，请检查网络后重试"
    }
}
