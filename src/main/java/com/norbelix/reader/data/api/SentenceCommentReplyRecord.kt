/*
 * Serializable reply to a sentence comment; username, avatar and createdAt default to null when
 * absent.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SentenceCommentReplyRecord(
    val id: Long,
    val commentId: Long,
    val userId: Long,
    val content: String,
    val username: String? = null,
    val avatar: String? = null,
    val createdAt: String? = null
)
