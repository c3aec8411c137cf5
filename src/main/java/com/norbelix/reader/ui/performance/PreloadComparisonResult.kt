/*
 * Holds one pair of switch times, with and without preloading, plus improvement and speedup
 * figures derived by the caller. printReport logs them under the tag PreloadPerf.
 */
package com.norbelix.reader.ui.performance

import android.util.Log

/**
 * 预加载对比测试结果
 */
data class PreloadComparisonResult(
    val preloadTime: Long,
    val noPreloadTime: Long,
    val improvementPercent: Float,
    val speedupFactor: Float
) {
    /**
     * Values are printed as given, with the percent to one decimal and the speedup to two; nothing
     * here recomputes them from the times.
     */
    fun printReport() {
        Log.i("PreloadPerf", """
            |
            |========================================
            |预加载性能对比报告
            |========================================
            |无预加载切换时间: ${noPreloadTime}ms
            |有预加载切换时间: ${preloadTime}ms
            |----------------------------------------
            |性能提升: ${String.format("%.1f", improvementPercent)}%
            |加速倍数: ${String.format("%.2f", speedupFactor)}x
            |========================================
        """.trimMargin())
    }
}
