/*
 * Serializable message between a sender id and a receiver id; when decoded JSON omits isRead or
 * createdAt, they default to false and null.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PrivateMessage(val id: Long, val senderId: Long, val receiverId: Long, val content: String, val isRead: Boolean = false, val createdAt: String? = null)
