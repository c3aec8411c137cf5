/*
 * Serializable payload that carries a refresh token together with a device id.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(val refreshToken: String, val deviceId: String)
