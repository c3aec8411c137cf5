/*
 * Serializable login result carrying tokens, a user and two expiry values.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding succeeds when any key is absent.
 */
@Serializable
data class LoginData(
    val token: String? = null,
    val user: User? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expiresIn: Long? = null,
    val refreshTokenExpiresIn: Long? = null
)
