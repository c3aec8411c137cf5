/*
 * Holds a user's reading statistics as an immutable value that kotlinx.serialization can encode
 * and decode.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys still deserialize; peakHour alone defaults to a
 * nonzero value.
 */
@Serializable
data class UserStats(
    val totalReadingMinutes: Int = 0,
    val todayReadingMinutes: Int = 0,
    val weekReadingMinutes: List<Int> = emptyList(),
    val avgDailyMinutes: Int = 0,
    val continueDays: Int = 0,
    val peakHour: Int = 21,
    val totalBooksRead: Int = 0,
    val rank: Int = 0,
    val achievements: List<Achievement> = emptyList()
)
