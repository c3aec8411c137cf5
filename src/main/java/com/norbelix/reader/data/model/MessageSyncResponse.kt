/*
 * Decodes one batch of MessageItem values, and any absent key falls back to its default: an empty
 * list, false, 0 or null.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MessageSyncResponse(
    val items: List<MessageItem> = emptyList(),
    val hasMore: Boolean = false,
    val nextSince: Long = 0L,
    val truncatedToSeq: Long? = null
)
