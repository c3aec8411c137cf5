/*
 * Serializable holder for a single flag reporting whether something is liked.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LikedResponse(
    val liked: Boolean
)
