/*
 * Serializable record of one word review; only wordId and quality lack defaults.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReviewItem(
    val wordId: Long,
    val quality: Int,
    val newWord: Boolean = false,
    val responseTimeMs: Int = 0
)
