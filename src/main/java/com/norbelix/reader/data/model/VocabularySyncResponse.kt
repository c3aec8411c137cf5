/*
 * Pairs a list of words with serverTime, which falls back to the device's current clock when the
 * input omits it.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VocabularySyncResponse(
    val data: List<VocabularyWord> = emptyList(),
    val serverTime: Long = System.currentTimeMillis()
)
