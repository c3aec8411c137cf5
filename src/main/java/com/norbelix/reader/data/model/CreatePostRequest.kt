package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 发布帖子请求
 */
@Serializable
data class CreatePostRequest(
    val userId: Long,
    val content: String,
    val bookId: Long? = null,
    val images: List<String>? = null,
    val imageKeys: List<String>? = null
)
