/*
 * Summarizes one conversation with another user, and every field is required when decoding because
 * none has a default.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConversationResponse(
    val otherUserId: Long,
    val otherUserName: String,
    val otherUserAvatar: String,
    val lastMessage: String,
    val lastMessageTime: String,
    val unreadCount: Int
)
