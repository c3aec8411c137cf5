/*
 * Room entity that caches message-center messages locally, one row per message_id, each tied to a
 * user and a scope.
 */
package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 消息中心本地缓存实体
 */
@Entity(
    tableName = "messages",
    indices = [Index(value = ["user_id", "scope", "createdAt"])]
)
/**
 * The index is declared on user_id, scope and createdAt. createdAt has no ColumnInfo, so its
 * column keeps the camel-case name, unlike the snake_case columns beside it. New rows start
 * unread.
 */
data class MessageEntity(
    @PrimaryKey
    @ColumnInfo(name = "message_id") val msgId: String,
    @ColumnInfo(name = "seq") val seqId: Long,
    @ColumnInfo(name = "user_id") val userId: Long,
    val scope: String,
    val type: String,
    val payloadJson: String,
    @ColumnInfo(name = "is_read") val isRead: Boolean = false,
    val createdAt: Long           // 时间戳
)
