package com.norbelix.reader.ui.screens.reader

import kotlinx.coroutines.flow.FlowCollector

/**
 * 翻译错误回调：写 aiTranslationState = Error from sentence。
 * 用作 regenerateTranslation 流的 catch 回调。
 */
internal class RegenerateTranslationErrorAction(
    private val model: ReaderViewModel,
    private val sentence: String,
) : suspend (FlowCollector<String>, Throwable) -> Unit {
    /**
     * Nothing is emitted to the collector; whatever translation state is current becomes an error
     * for this sentence.
     */
    override suspend fun invoke(collector: FlowCollector<String>, e: Throwable) {
        model._uiState.value = model._uiState.value.copy(
            aiTranslationState = AiTranslationState.errorFrom(sentence, e),
        )
    }
}
