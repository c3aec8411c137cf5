package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 单词/短语发音模型
 *
 * @property uk 英式发音音标（可选）
 * @property us 美式发音音标（可选）
 */
@Serializable
data class Phonetic(
    val uk: String? = null,      // 英式发音，如 mʌst
    val us: String? = null       // 美式发音，如 mʌst
)
