package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

// ==================== 请求 ====================

@Serializable
data class AddWordWithContextRequest(
    val userId: Long,
    val word: String,
    val translation: String? = null,
    val contextSentence: String? = null,
    val sourceBookId: Long? = null
)
