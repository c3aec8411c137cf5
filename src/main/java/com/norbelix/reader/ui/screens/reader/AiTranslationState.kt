/*
 * Models the sentence-translation popup as a sealed set of states: Hidden, Loading, Streaming
 * (holding the content so far and an isComplete flag, false by default) and Error (carrying a
 * message and an error code).
 */
package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.model.AiStreamError
import com.norbelix.reader.data.model.AiStreamErrorCode

sealed class AiTranslationState {
    data object Hidden : AiTranslationState()
    data class Loading(val sentence: String) : AiTranslationState()
    data class Streaming(val sentence: String, val content: String, val isComplete: Boolean = false) : AiTranslationState()
    data class Error(
        val sentence: String,
        val message: String,
        val code: AiStreamErrorCode = AiStreamErrorCode.UNKNOWN
    ) : AiTranslationState()
    /**
     * When the throwable's message is null, errorFrom uses defaultMessage ("翻译失败" unless the
     * caller passes another).
     */
    companion object {
        /** 便捷构造器：从 Throwable 提取错误信息；AiStreamError 取其错误码，其余为 UNKNOWN */
        fun errorFrom(sentence: String, e: Throwable, defaultMessage: String = "翻译失败") = Error(
            sentence = sentence,
            message = e.message ?: defaultMessage,
            code = (e as? AiStreamError)?.code ?: AiStreamErrorCode.UNKNOWN
        )
    }
}
