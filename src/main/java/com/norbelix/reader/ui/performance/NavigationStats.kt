/*
 * Bundles the average interval, the history size and a too-fast flag.
 */
package com.norbelix.reader.ui.performance

data class NavigationStats(
    val averageInterval: Long,
    val totalNavigations: Int,
    val isNavigatingFast: Boolean
)
