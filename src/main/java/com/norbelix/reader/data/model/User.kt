package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * 用户模型
 */
@Serializable
data class User(
    val id: Long,
    val phone: String,
    val username: String,
    val avatar: String? = null,
    val bio: String? = null,
    val gender: Int? = null,
    val readingTimeTotal: Long = 0,
    val likesCount: Int = 0,
    val followerCount: Int = 0,
    val followingCount: Int = 0,
    val bookCount: Int = 0,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    // 关注状态相关字段
    val followStatus: String? = null,
    val isFollowing: Boolean? = null,
)
