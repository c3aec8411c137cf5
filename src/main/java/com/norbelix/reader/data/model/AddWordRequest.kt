/*
 * Serializable pair of a Long userId and a word, both required with no defaults.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AddWordRequest(
    val userId: Long,
    val word: String,
)
