/*
 * Holds the timing statistics of one page-switch test run, computed by the caller, and turns them
 * into a verdict and a log report. The grade and the pass check both look only at averageTime.
 * printReport logs under the tag PageSwitchPerf and calls both of them, with the default 16 ms
 * target.
 */
package com.norbelix.reader.ui.performance

import android.util.Log

/**
 * 性能测试结果数据类
 * 包含详细的性能指标
 */
data class PerformanceTestResult(
    val testName: String,
    val iterations: Int,
    val successCount: Int,
    val failureCount: Int,
    val averageTime: Double,
    val minTime: Long,
    val maxTime: Long,
    val medianTime: Double,
    val percentile95: Double,
    val percentile99: Double,
    val fastSwitches: Int,
    val slowSwitches: Int
) {
    /**
     * 检查是否通过性能目标
     */
    fun isPassingTarget(targetMs: Long = 16): Boolean {
        // The comparison is strict, so an average of exactly 16.0 fails the default target.
        return averageTime < targetMs
    }
    
    /**
     * 获取性能等级
     */
    fun getPerformanceGrade(): PerformanceGrade {
        // Thresholds are tested in ascending order and the first match wins: 12.5 is not under 10
        // but is under 16, so it grades GOOD, while exactly 50.0 falls through to
        // NEEDS_IMPROVEMENT.
        return when {
            averageTime < 10.0 -> PerformanceGrade.EXCELLENT
            averageTime < 16.0 -> PerformanceGrade.GOOD
            averageTime < 50.0 -> PerformanceGrade.ACCEPTABLE
            else -> PerformanceGrade.NEEDS_IMPROVEMENT
        }
    }
    
    /**
     * 打印测试报告
     */
    fun printReport() {
        // trimMargin removes everything up to each leading '|'. The fast-switch share is computed
        // in float: 45 fast switches out of 60 iterations prints 75.0%.
        Log.i("PageSwitchPerf", """
            |
            |========================================
            |性能测试报告: $testName
            |========================================
            |总测试次数: $iterations
            |成功次数: $successCount
            |失败次数: $failureCount
            |----------------------------------------
            |平均切换时间: ${String.format("%.2f", averageTime)}ms
            |最小切换时间: ${minTime}ms
            |最大切换时间: ${maxTime}ms
            |中位数切换时间: ${String.format("%.2f", medianTime)}ms
            |95分位切换时间: ${String.format("%.2f", percentile95)}ms
            |99分位切换时间: ${String.format("%.2f", percentile99)}ms
            |----------------------------------------
            |快速切换次数 (<16ms): $fastSwitches
            |慢速切换次数 (>100ms): $slowSwitches
            |快速切换占比: ${String.format("%.1f", fastSwitches.toFloat() / iterations * 100)}%
            |----------------------------------------
            |性能等级: ${getPerformanceGrade()}
            |是否达标: ${if (isPassingTarget()) "✅ 是" else "❌ 否"}
            |目标: <16ms, 实际: ${String.format("%.2f", averageTime)}ms
            |========================================
        """.trimMargin())
    }
}
