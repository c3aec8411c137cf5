package com.norbelix.reader.ui.screens.reader

import kotlinx.coroutines.flow.FlowCollector

/**
 * 重新生成句子解析的流式收集器：每个 token 追加到累积内容，
 * 历史对话框处于 Showing 时用累积内容刷新其 content。
 */
internal class RegenerateSentenceAnalysisCollector(
    private val model: ReaderViewModel,
    private val accumulatedContent: StringBuilder,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        accumulatedContent.append(value)
        // The buffer grows on every token even when no dialog is showing, so the dialog always
        // gets the full text so far.
        model._historyDialogState.value.let { st ->
            if (st is HistoryDialogState.Showing) {
                model._historyDialogState.value = st.copy(content = accumulatedContent.toString())
            }
        }
    }
}
