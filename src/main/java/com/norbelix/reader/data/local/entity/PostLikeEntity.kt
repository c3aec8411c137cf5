package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * 动态点赞状态实体
 */
@Entity(tableName = "post_likes", primaryKeys = ["post_id", "user_id"])
data class PostLikeEntity(
    @ColumnInfo(name = "post_id") val postId: Long,
    @ColumnInfo(name = "user_id") val userId: Long,
    @ColumnInfo(name = "is_liked") val liked: Boolean,
    val likedAt: Long = System.currentTimeMillis()
)
