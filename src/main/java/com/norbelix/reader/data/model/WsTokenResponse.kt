/*
 * Carries a token and its lifetime in milliseconds, decoded from ttl_ms.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WsTokenResponse(
    val token: String,
    @SerialName("ttl_ms") val ttlMs: Long,
)
