/*
 * Serializable payload that sets one user's memory strength for one word.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateWordStrengthRequest(
    val userId: Long,
    val wordId: Long,
    val memoryStrength: Int
)
