/*
 * Serializable login body that adds a device identifier to phone and password.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequestV2(
    val phone: String,
    val password: String,
    val deviceId: String
)
