/*
 * Helpers for page-switch measurements. A composable monitor, when enabled, keeps a coroutine
 * waking every 30 seconds. List extensions return the median and a percentile of millisecond
 * timings, working on a sorted copy and returning 0.0 for an empty list.
 */
package com.norbelix.reader.ui.performance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

/**
 * 性能测试工具类
 * 用于自动化性能测试和数据收集
 */
private const val TAG = "PageSwitchPerf"

/**
 * 性能测试监控器（Compose 组件）
 * 
 * @param enabled 是否启用测试监控
 * @param onResult 测试结果回调
 */
@Composable
fun PerformanceTestMonitor(
    enabled: Boolean = true,
    onResult: (PerformanceTestResult) -> Unit = {}
) {
    val results = remember { mutableStateOf<List<PerformanceTestResult>>(emptyList()) }
    
    if (enabled) {
        // The Unit key never changes, so the loop starts once and is cancelled only when the
        // monitor leaves composition.
        LaunchedEffect(Unit) {
            while (true) {
                delay(30000) // 每 30 秒循环一次
            }
        }
    }
}

/**
 * 计算中位数
 */
fun List<Long>.calculateMedian(): Double {
    if (isEmpty()) return 0.0
    
    val sorted = this.sorted()
    val mid = sorted.size / 2
    
    // For an even count the two middle values are averaged: [3, 1, 4, 2] sorts to [1, 2, 3, 4],
    // mid is 2, giving (2 + 3) / 2.0 = 2.5.
    return if (sorted.size % 2 == 0) {
        (sorted[mid - 1] + sorted[mid]) / 2.0
    } else {
        sorted[mid].toDouble()
    }
}

/**
 * 计算百分位
 */
fun List<Long>.calculatePercentile(percentile: Int): Double {
    if (isEmpty()) return 0.0
    
    val sorted = this.sorted()
    // With 20 samples, p95 gives 19.0 and p99 gives 19.8; both truncate to index 19. coerceIn
    // keeps percentile 100, which would give index 20, on the last element.
    val index = (sorted.size * percentile / 100.0).toInt().coerceIn(0, sorted.size - 1)
    return sorted[index].toDouble()
}
