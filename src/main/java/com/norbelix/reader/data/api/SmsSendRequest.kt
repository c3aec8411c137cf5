/*
 * Serializable request body that carries only the phone number for an SMS send.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SmsSendRequest(
    val phone: String
)
