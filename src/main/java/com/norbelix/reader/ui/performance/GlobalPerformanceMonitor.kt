/*
 * Counts frames between paired startFrame and endFrame calls, prints a warning for each frame over
 * 16 ms, and reports the totals as FrameStats.
 */
package com.norbelix.reader.ui.performance

/**
 * 全局性能监控器
 */
object GlobalPerformanceMonitor {
    private var frameCount = 0
    private var slowFrames = 0
    private var frameStartTime = 0L

    fun startFrame() {
        frameStartTime = System.currentTimeMillis()
    }

    fun endFrame() {
        val duration = System.currentTimeMillis() - frameStartTime
        frameCount++

        if (duration > 16) {
            slowFrames++
            println("⚠️ 慢帧: ${duration}ms (慢帧占比: ${slowFrames.toFloat() / frameCount * 100}%)")
        }
    }

    /**
     * The percentage is truncated: 3 slow frames out of 8 gives 37.5, reported as 37, and zero
     * frames gives 0.
     */
    fun getFrameStats(): FrameStats {
        return FrameStats(
            totalFrames = frameCount,
            slowFrames = slowFrames,
            slowFramePercent = if (frameCount > 0) (slowFrames.toFloat() / frameCount * 100).toInt() else 0
        )
    }

    fun reset() {
        frameCount = 0
        slowFrames = 0
    }
}
