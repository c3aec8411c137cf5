/*
 * Serializable per-user totals: latest and highest values, test count and total duration; userId
 * and lastTestedAt default to null when omitted.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LexileStat(
    val userId: Long? = null,
    val latestLexile: Int,
    val highestLexile: Int,
    val testCount: Int,
    val totalDurationMs: Long,
    val lastTestedAt: String? = null
)
