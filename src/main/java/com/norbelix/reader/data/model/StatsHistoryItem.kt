/*
 * Serializable stats entry keyed by a date string, where each count defaults to zero when omitted
 * from decoded input.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatsHistoryItem(
    val date: String,
    val reviews: Int = 0,
    val correct: Int = 0,
    val newWords: Int = 0,
    val studyTime: Int = 0,
)
