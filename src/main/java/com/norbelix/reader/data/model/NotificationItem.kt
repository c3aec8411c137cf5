/*
 * Holds one notification as a serializable value, and actionText turns its type code into a
 * display phrase, with any unlisted type getting a generic fallback phrase.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * Only id, type, actorId and actorUsername must appear in decoded input, because every other field
 * has a default.
 */
@Serializable
data class NotificationItem(
    val id: Long,
    val type: String,               // LIKE / COMMENT / MESSAGE / FOLLOW
    val actorId: Long,
    val actorUsername: String,
    val actorAvatar: String? = null,
    val targetId: Long? = null,
    val targetType: String? = null,
    val targetContent: String? = null,
    val targetThumb: String? = null,
    val read: Boolean = false,
    val createdAt: String? = null
) {
    /** 通知文案 */
    val actionText: String get() = when (type) {
        "LIKE" -> "赞了你的帖子"
        "COMMENT" -> "评论了你的帖子"
        "MESSAGE" -> "发来了私信"
        "FOLLOW" -> "关注了你"
        else -> "有新通知"
    }
}
