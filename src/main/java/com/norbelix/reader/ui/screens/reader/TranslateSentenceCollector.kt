package com.norbelix.reader.ui.screens.reader

import kotlinx.coroutines.flow.FlowCollector

/**
 * 翻译 Flow 的 collector：
 *  - 只在当前 UI 仍为 Loading / Streaming 时把收到的片段追加到译文
 */
internal class TranslateSentenceCollector(
    private val viewModel: ReaderViewModel,
    private val sentence: String,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val currentState = viewModel._uiState.value.aiTranslationState
        // Fragments that arrive after the state has left Loading/Streaming are dropped.
        if (currentState is AiTranslationState.Loading ||
            currentState is AiTranslationState.Streaming
        ) {
            // Coming from Loading, the text starts empty: "Hel" then "lo" gives "Hello".
            val prev = if (currentState is AiTranslationState.Streaming) currentState else null
            val currentContent = prev?.content ?: ""
            viewModel._uiState.value = viewModel._uiState.value.copy(
                aiTranslationState = AiTranslationState.Streaming(
                    sentence = sentence,
                    content = currentContent + value,
                    isComplete = false,
                ),
            )
        }
    }
}
