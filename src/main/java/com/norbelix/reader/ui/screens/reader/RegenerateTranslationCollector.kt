package com.norbelix.reader.ui.screens.reader

import kotlinx.coroutines.flow.FlowCollector

/**
 * 重新生成翻译的流式收集器：每个 token 追加到 aiTranslationState.Streaming 的内容。
 *
 * 仅在当前状态为 Loading 或 Streaming 时更新；之前不是 Streaming 时从空字符串开始累积。
 */
internal class RegenerateTranslationCollector(
    private val model: ReaderViewModel,
    private val sentence: String,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val cur = model._uiState.value.aiTranslationState
        // Tokens that arrive in any other state, such as Error, are dropped.
        if (cur is AiTranslationState.Loading || cur is AiTranslationState.Streaming) {
            // Loading has no content, so the first token starts from empty; "Hel" then "lo" gives
            // "Hello".
            val previous = (cur as? AiTranslationState.Streaming)?.content.orEmpty()
            model._uiState.value = model._uiState.value.copy(
                aiTranslationState = AiTranslationState.Streaming(
                    sentence,
                    previous + value,
                    false,
                ),
            )
        }
    }
}
