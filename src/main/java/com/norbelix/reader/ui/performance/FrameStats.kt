package com.norbelix.reader.ui.performance

/**
 * 帧率统计
 */
data class FrameStats(
    val totalFrames: Int,
    val slowFrames: Int,
    val slowFramePercent: Int
)
