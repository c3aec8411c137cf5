/*
 * Pairs the old phone and code with the new phone and code in one serializable request.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChangePhoneRequest(
    val oldPhone: String,
    val oldCode: String,
    val newPhone: String,
    val newCode: String
)
