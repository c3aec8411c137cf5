package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 反馈请求
 */
@Serializable
data class FeedbackRequest(
    val content: String,
    val imageKeys: List<String>? = null
)
