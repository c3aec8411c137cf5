/*
 * Serializable notification entry; decoding requires every field except targetThumb and unread,
 * which default to null and false.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationMessage(
    val id: String,
    val type: NotificationType,
    val userName: String,
    val userAvatar: String,
    val actionText: String,
    val targetContent: String,
    val timestamp: String,
    val targetThumb: String? = null,
    val unread: Boolean = false
)
