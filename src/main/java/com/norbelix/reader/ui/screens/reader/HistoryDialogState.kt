/*
 * Models the sentence history dialog as either hidden or showing a sentence, its result, its
 * comments, its paragraph index, visibility and analysis progress.
 */
package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.api.SentenceCommentRecord

sealed class HistoryDialogState {
    data object Hidden : HistoryDialogState()
    /**
     * @property paragraphIndex 当前历史记录所属段落的索引
     * @property visible 对话框是否对用户可见
     */
    data class Showing(
        val sentence: String,
        val result: String,
        val comments: List<SentenceCommentRecord> = emptyList(),
        val paragraphIndex: Int = 0,
        val visible: Boolean = true,
        val isAnalyzing: Boolean = false
    ) : HistoryDialogState()
}
