package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 评论列表服务器响应。
 */
@Serializable
data class CommentListResponse(
    val comments: List<CommentResponse> = emptyList(),
    val total: Int = 0,
    val hasMore: Boolean = false
)
