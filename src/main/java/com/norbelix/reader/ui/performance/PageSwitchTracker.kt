/*
 * Measures page switches as start/end pairs on one instance. startSwitch stamps the time, and
 * endSwitch adds the elapsed time to a running total and a bounded history, which getSwitchStats
 * summarises.
 */
package com.norbelix.reader.ui.performance

/**
 * 页面切换性能统计
 */
class PageSwitchTracker {
    private var switchCount = 0
    private var switchStartTime = 0L
    private var totalSwitchTime = 0L
    private val switchHistory = mutableListOf<Long>()
    
    /**
     * 开始页面切换计时
     */
    fun startSwitch() {
        switchStartTime = System.currentTimeMillis()
    }
    
    /**
     * 结束页面切换计时并记录
     */
    fun endSwitch(): Long {
        // Relies on a preceding startSwitch; otherwise the previous or initial start time is used.
        val switchTime = System.currentTimeMillis() - switchStartTime
        switchCount++
        totalSwitchTime += switchTime
        switchHistory.add(switchTime)
        
        // 保留最近50次记录
        if (switchHistory.size > 50) {
            switchHistory.removeAt(0)
        }
        
        return switchTime
    }
    
    /**
     * 获取平均切换时间
     */
    fun getAverageSwitchTime(): Long {
        return if (switchCount > 0) totalSwitchTime / switchCount else 0
    }
    
    /**
     * 获取最后一次切换时间
     */
    fun getLastSwitchTime(): Long {
        return switchHistory.lastOrNull() ?: 0
    }
    
    /**
     * 获取性能统计
     */
    fun getSwitchStats(): SwitchStats {
        return SwitchStats(
            averageTime = getAverageSwitchTime(),
            lastTime = getLastSwitchTime(),
            totalCount = switchCount,
            under16msCount = switchHistory.count { it < 16 },
            over100msCount = switchHistory.count { it > 100 }
        )
    }
    
    /**
     * 重置统计
     */
    fun reset() {
        switchCount = 0
        totalSwitchTime = 0
        switchHistory.clear()
    }
}
