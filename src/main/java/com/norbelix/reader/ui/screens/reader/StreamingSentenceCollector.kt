package com.norbelix.reader.ui.screens.reader

import kotlinx.coroutines.flow.FlowCollector

internal class StreamingSentenceCollector(
    private val viewModel: ReaderViewModel,
    private val sentence: String,
    private val paragraphIdx: Int,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val currentState = viewModel._uiState.value.aiAnalysisState
        // Chunks arriving after the state has left Loading or Streaming are dropped, so late
        // output cannot overwrite it.
        if (currentState is AiAnalysisState.Loading || currentState is AiAnalysisState.Streaming) {
            // The first chunk after Loading starts from empty content.
            val current = (currentState as? AiAnalysisState.Streaming)?.content ?: ""
            viewModel._uiState.value = viewModel._uiState.value.copy(
                aiAnalysisState = AiAnalysisState.Streaming(
                    sentence = sentence,
                    paragraphIdx = paragraphIdx,
                    content = current + value,
                    complete = false,
                )
            )
        }
    }
}
