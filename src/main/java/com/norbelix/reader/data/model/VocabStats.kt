/*
 * Holds vocabulary statistics as a serializable value; every field defaults to zero or empty, so
 * keys missing from the input still decode.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VocabStats(
    val totalWords: Int = 0,
    val masteredCount: Int = 0,
    val continueDays: Int = 0,
    val todayReviewCount: Int = 0,
    val todayNewCount: Int = 0,
    val correctRate: Double = 0.0,
    val masteryDistribution: Map<String, Int> = emptyMap()
)
