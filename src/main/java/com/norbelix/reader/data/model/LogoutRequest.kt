/*
 * Serializable body carrying only a device identifier for a logout request.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LogoutRequest(
    val deviceId: String
)
