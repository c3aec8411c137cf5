package com.norbelix.reader.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 会话实体
 *
 * 缓存会话列表信息到本地 Room。
 *
 * scope: 会话类型
 * lastSeq: 最后一条消息序号
 * unreadCount: 未读消息数
 * lastMsgSummary: 最后一条消息摘要（预览文本）
 */
@Entity(
    tableName = "sessions",
    indices = [Index(value = ["userId", "scope"])]
)
/**
 * Only userId is the primary key, so one row per user; a row with another scope for that user
 * collides.
 */
data class SessionEntity(
    @PrimaryKey
    val userId: Long,                   // 会话对方ID

    val scope: String,                  // 会话类型
    val unreadCount: Int = 0,           // 未读消息数
    val lastSeq: Long = 0L,             // 最后一条消息序号
    val lastMsgSummary: String? = null, // 最后一条消息摘要
    val lastUpdatedAt: Long = 0L        // 最后更新时间戳
)
