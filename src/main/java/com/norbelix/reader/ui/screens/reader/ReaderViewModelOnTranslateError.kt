package com.norbelix.reader.ui.screens.reader

/**
 * 把翻译流抛出的异常 [e] 映射为翻译错误状态，并写回 UI state。
 */
internal fun ReaderViewModel.onTranslateError(sentence: String, e: Throwable) {
    // Replaces any current translation state, including partly streamed text.
    _uiState.value = _uiState.value.copy(
        aiTranslationState = AiTranslationState.errorFrom(sentence, e),
    )
}
