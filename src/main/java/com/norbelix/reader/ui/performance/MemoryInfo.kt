/*
 * Holds a memory snapshot: used, maximum and total megabytes, plus a percentage.
 */
package com.norbelix.reader.ui.performance

data class MemoryInfo(
    val usedMemoryMB: Long,
    val maxMemoryMB: Long,
    val totalMemoryMB: Long,
    val memoryPercent: Int
)
