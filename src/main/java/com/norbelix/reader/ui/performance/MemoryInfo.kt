package com.norbelix.reader.ui.performance

/**
 * Heap snapshot; memoryPercent holds whole percents only.
 */
data class MemoryInfo(
    val usedMemory: Long,
    val maxMemory: Long,
    val totalMemory: Long,
    val memoryPercent: Int
)
