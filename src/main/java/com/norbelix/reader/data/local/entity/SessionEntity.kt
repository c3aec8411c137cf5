package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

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
    primaryKeys = ["user_id", "scope"],
    indices = [Index(value = ["user_id", "scope"])]
)
data class SessionEntity(
    @ColumnInfo(name = "user_id") val userId: Long,                   // 会话对方ID

    val scope: String,                  // 会话类型
    @ColumnInfo(name = "unread_count") val unreadCount: Int = 0,           // 未读消息数
    val lastSeq: Long = 0L,             // 最后一条消息序号
    val lastMsgSummary: String? = null, // 最后一条消息摘要
    @ColumnInfo(name = "last_active_time") val lastUpdatedAt: Long = 0L,        // 最后更新时间戳
    val pinned: Boolean = false         // 是否置顶
)
