/*
 * Holds a user's VIP membership details, decoded with kotlinx.serialization; defaulted fields may
 * be absent.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * Only userId has no default, so decoding fails if it is missing.
 */
@Serializable
data class VipInfo(
    val userId: Long,
    val username: String = "",
    val avatar: String? = null,
    val vipLevel: Int = 0,
    val expireTime: String? = null,
    val remainingDays: Long = 0,
    val isMember: Boolean = false
)
