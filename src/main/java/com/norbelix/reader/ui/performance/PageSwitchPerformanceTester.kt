/*
 * Times suspend test blocks in wall-clock milliseconds. runPageSwitchTest runs a block a given
 * number of times and records each duration whether or not the block threw. It then turns that
 * list into summary statistics and counts of fast and slow runs. testPreloadPerformance runs two
 * blocks once each, the preload block first, and reports both times with the relative improvement.
 */
package com.norbelix.reader.ui.performance

import android.util.Log
import kotlinx.coroutines.delay

/**
 * 页面切换性能测试
 */
object PageSwitchPerformanceTester {
    
    suspend fun runPageSwitchTest(
        testName: String,
        iterations: Int = 100,
        testBlock: suspend () -> Unit
    ): PerformanceTestResult {
        // Holds one entry per iteration, failed ones included, so its size matches iterations when
        // the run completes.
        val results = mutableListOf<Long>()
        var successCount = 0
        var errorCount = 0
        
        repeat(iterations) {
            val startTime = System.currentTimeMillis()
            
            try {
                testBlock()
                successCount++
            } catch (e: Exception) {
                // A failing iteration is counted and logged but still timed, so its duration
                // enters every statistic below.
                errorCount++
                Log.e("PageSwitchPerf", "Test iteration failed", e)
            }
            
            val endTime = System.currentTimeMillis()
            val switchTime = endTime - startTime
            
            results.add(switchTime)
            
            // 每次迭代后稍微休息一下，避免干扰
            delay(10)
        }
        
        // With zero iterations the list is empty, so average is NaN and min and max fall back to
        // 0.
        val averageTime = results.average()
        val minTime = results.minOrNull() ?: 0L
        val maxTime = results.maxOrNull() ?: 0L
        val median = results.calculateMedian()
        val p95 = results.calculatePercentile(95)
        val p99 = results.calculatePercentile(99)
        
        // Runs under 16 ms count as fast and runs over 100 ms as slow; runs from 16 to 100 ms
        // inclusive count as neither.
        val under16ms = results.count { it < 16 }
        val over100ms = results.count { it > 100 }
        
        return PerformanceTestResult(
            testName = testName,
            iterations = iterations,
            successCount = successCount,
            failureCount = errorCount,
            averageTime = averageTime,
            minTime = minTime,
            maxTime = maxTime,
            medianTime = median,
            percentile95 = p95,
            percentile99 = p99,
            fastSwitches = under16ms,
            slowSwitches = over100ms
        )
    }
    
    /**
     * 页面预加载测试
     */
    suspend fun testPreloadPerformance(
        preloadTest: suspend () -> Unit,
        noPreloadTest: suspend () -> Unit
    ): PreloadComparisonResult {
        // Each block runs once, one after the other, so each time is a single sample.
        val preloadStartTime = System.currentTimeMillis()
        preloadTest()
        val preloadTime = System.currentTimeMillis() - preloadStartTime
        
        val noPreloadStartTime = System.currentTimeMillis()
        noPreloadTest()
        val noPreloadTime = System.currentTimeMillis() - noPreloadStartTime
        
        // For example, 200 ms without preload and 150 ms with it give improvementPercent 25 and
        // speedupFactor 1.33. A 0 ms duration yields NaN or Infinity, not an exception.
        return PreloadComparisonResult(
            preloadTime = preloadTime,
            noPreloadTime = noPreloadTime,
            // 节省时间占无预加载耗时的百分比
            improvementPercent = (noPreloadTime - preloadTime) / noPreloadTime.toFloat() * 100,
            speedupFactor = noPreloadTime.toFloat() / preloadTime.toFloat()
        )
    }
}
