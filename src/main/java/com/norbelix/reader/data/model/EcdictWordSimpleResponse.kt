package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 简化的ECDICT查询响应
 */
@Serializable
data class EcdictWordSimpleResponse(
    val word: String,
    val phonetic: String? = null,
    val translation: String? = null,
    val definition: String? = null
)
