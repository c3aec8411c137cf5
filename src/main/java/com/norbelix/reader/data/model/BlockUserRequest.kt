package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * Block user request
 */
@Serializable
data class BlockUserRequest(
    val targetUserId: Long
)
