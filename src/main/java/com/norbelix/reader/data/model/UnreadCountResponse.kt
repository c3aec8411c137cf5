package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 通知未读数 `GET /api/notifications/unread-count`。
 */
@Serializable
data class UnreadCountResponse(
    val unreadCount: Int = 0
)
