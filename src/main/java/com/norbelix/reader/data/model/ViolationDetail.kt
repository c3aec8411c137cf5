package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 违规详情
 */
@Serializable
data class ViolationDetail(
    val category: String? = null,
    val imageIndex: Int? = null
)
