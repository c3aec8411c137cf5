package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * Blocked user DTO
 */
@Serializable
data class BlockedUser(
    /** Blocked user ID */
    val userId: Long,
    /** Blocked user nickname */
    val nickname: String,
    /** Blocked user avatar URL */
    val avatarUrl: String? = null
)
