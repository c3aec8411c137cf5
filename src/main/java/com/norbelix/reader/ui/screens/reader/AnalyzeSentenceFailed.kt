package com.norbelix.reader.ui.screens.reader

internal fun analyzeSentenceFailed(
    viewModel: ReaderViewModel,
    sentence: String,
    e: Throwable,
) {
    // Uses a fixed message when the throwable carries none.
    viewModel._uiState.value = viewModel._uiState.value.copy(
        aiAnalysisState = AiAnalysisState.Error(sentence, e.message ?: "分析失败")
    )
}
