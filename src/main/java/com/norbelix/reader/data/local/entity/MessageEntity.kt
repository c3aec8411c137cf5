package com.norbelix.reader.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 消息中心本地缓存实体
 */
@Entity(
    tableName = "messages",
    indices = [Index(value = ["userId", "scope", "createdAt"])]
)
/**
 * Index order userId, scope, createdAt suits per-user, per-scope lookups sorted by time; msgId is
 * the key.
 */
data class MessageEntity(
    @PrimaryKey
    val msgId: String,
    val seqId: Long,
    val userId: Long,
    val scope: String,
    val type: String,
    val payloadJson: String,
    val isRead: Boolean = false,
    val createdAt: Long           // 时间戳
)
