/*
 * Accumulates page switch durations in a singleton; recordSwitch measures elapsed time from a
 * start time the caller passes in and prints a warning above 16 ms.
 */
package com.norbelix.reader.ui.performance

/**
 * 页面切换性能监控
 */
object PageSwitchPerformance {
    
    private var lastSwitchTime = 0L
    private var switchCount = 0
    private var totalSwitchTime = 0L
    
    fun recordSwitch(startTime: Long) {
        val switchTime = System.currentTimeMillis() - startTime
        lastSwitchTime = switchTime
        switchCount++
        totalSwitchTime += switchTime
        
        // 慢页面切换警告
        if (switchTime > 16) {
            println("⚠️ 慢页面切换: ${switchTime}ms (目标: <16ms)")
        }
    }
    
    fun getAverageSwitchTime(): Long {
        // Integer division truncates, so 33 ms over 2 switches gives 16; with no switches it
        // returns 0.
        return if (switchCount > 0) totalSwitchTime / switchCount else 0
    }
    
    fun reset() {
        lastSwitchTime = 0
        switchCount = 0
        totalSwitchTime = 0
    }
}
