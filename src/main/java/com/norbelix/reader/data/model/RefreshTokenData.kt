/*
 * Serializable token pair with defaults, so decoding succeeds when JSON omits any field.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenData(
    val accessToken: String = "",
    val refreshToken: String = "",
    val expiresIn: Long? = null
)
