package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.api.SentenceCommentRecord

/**
 * AI 句子分析状态
 */
sealed class AiAnalysisState {
    /** 不显示弹窗 */
    data object Hidden : AiAnalysisState()

    /** 加载中 */
    data class Loading(
        val sentence: String,
        val paragraphIndex: Int,
        val comments: List<SentenceCommentRecord> = emptyList()
    ) : AiAnalysisState()

    /** 流式输出中 */
    data class Streaming(
        val sentence: String,
        val paragraphIndex: Int,
        val content: String,
        val isComplete: Boolean = false,
        val comments: List<SentenceCommentRecord> = emptyList()
    ) : AiAnalysisState()

    /** 错误 */
    data class Error(
        val sentence: String,
        val message: String,
        val comments: List<SentenceCommentRecord> = emptyList()
    ) : AiAnalysisState()
}
