/*
 * Holds one page of notifications from serialized data; missing fields default to an empty page
 * with no more to load.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationListResponse(
    val notifications: List<NotificationItem> = emptyList(),
    val hasMore: Boolean = false,
    val nextCursor: String? = null
)
