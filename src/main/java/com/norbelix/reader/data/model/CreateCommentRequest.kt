/*
 * Serializable comment-creation body; parentId, images and imageKeys default to null when omitted.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateCommentRequest(
    val userId: Long,
    val postId: Long,
    val parentId: Long? = null,
    val content: String,
    val images: List<String>? = null,
    val imageKeys: List<String>? = null
)
