package com.norbelix.reader.ui.performance

/**
 * 页面切换统计
 */
data class SwitchStats(
    val averageTime: Long,
    val lastTime: Long,
    val totalCount: Int,
    val under16msCount: Int,
    val over100msCount: Int
)
