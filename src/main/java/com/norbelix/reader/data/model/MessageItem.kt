package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 同步接口 `api/messages/sync` 返回的单条消息（通知或私信）。
 *
 * A blank msgId falls back to "scope:seq" when stored; createdAt is an ISO local date-time.
 */
@Serializable
data class MessageItem(
    val msgId: String = "",
    val seqId: Long,
    val type: String,
    val actorId: Long? = null,
    val actorUsername: String? = null,
    val actorAvatar: String? = null,
    val targetId: Long? = null,
    val targetType: String? = null,
    val content: String? = null,
    val thumb: String? = null,
    val createdAt: String? = null,
    val payload: JsonElement? = null,
    val isRead: Boolean? = null
)
