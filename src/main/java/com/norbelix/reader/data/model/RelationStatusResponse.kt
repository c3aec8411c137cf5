/*
 * Serializable record of one target user's follow flags, plus a status string.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RelationStatusResponse(
    val targetUserId: Long,
    val isFollowing: Boolean,
    val isFollowed: Boolean,
    val isMutual: Boolean,
    val followStatus: String
)
