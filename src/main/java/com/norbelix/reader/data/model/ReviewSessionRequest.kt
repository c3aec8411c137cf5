/*
 * Serializable session payload; reviews defaults to empty, sessionStartTime may be null.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReviewSessionRequest(
    val userId: Long,
    val reviews: List<ReviewItem> = emptyList(),
    val sessionStartTime: Long? = null
)
