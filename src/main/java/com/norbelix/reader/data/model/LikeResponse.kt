package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 点赞响应
 */
@Serializable
data class LikeResponse(
    val liked: Boolean,
    val postId: Long
)
