/*
 * Serializable registration payload where phone and password are required and username defaults to
 * null.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val phone: String,
    val password: String,
    val username: String? = null
)
