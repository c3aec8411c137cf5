/*
 * Serializable payload carrying text content from a sender id to a receiver id.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageRequest(
    val senderId: Long,
    val receiverId: Long,
    val content: String,
)
