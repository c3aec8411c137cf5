package com.norbelix.reader.ui.navigation

/**
 * Cache statistics snapshot.
 */
data class CacheStats(
    val size: Int,
    val hitCount: Long,
    val missCount: Long,
    val evictionCount: Long,
)
