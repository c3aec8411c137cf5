package com.norbelix.reader.data.local.entity

import androidx.room.Entity

/**
 * 动态点赞状态实体
 */
@Entity(tableName = "post_like", primaryKeys = ["postId", "userId"])
data class PostLikeEntity(
    val postId: Long,
    val userId: Long,
    val liked: Boolean,
    val likedAt: Long = System.currentTimeMillis()
)
