/*
 * Serializable request body that pairs a phone number with its SMS verification code.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SmsVerifyRequest(
    val phone: String,
    val code: String
)
