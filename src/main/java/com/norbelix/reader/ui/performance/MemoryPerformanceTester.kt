/*
 * Reads heap figures from the JVM Runtime, converts them to whole megabytes and logs them as a
 * usage report.
 */
package com.norbelix.reader.ui.performance

import android.util.Log

class MemoryPerformanceTester {
    
    companion object {
        private const val MB = 1024 * 1024
    }
    
    private val runtime = Runtime.getRuntime()
    
    fun getCurrentMemoryUsage(): Long {
        // Used memory is the heap already allocated minus the free part of that allocation.
        val usedMemory = runtime.totalMemory() - runtime.freeMemory()
        // Integer division truncates, so 1,572,863 bytes reports as 1 MB.
        return usedMemory / MB
    }
    
    fun getMaxMemory(): Long {
        return runtime.maxMemory() / MB
    }
    
    fun getMemoryUsagePercent(): Float {
        // The percentage uses the already truncated megabyte values, so 96 used of 256 max gives
        // 37.5.
        return getCurrentMemoryUsage().toFloat() / getMaxMemory() * 100
    }
    
    fun printMemoryReport() {
        val used = getCurrentMemoryUsage()
        val max = getMaxMemory()
        
        // trimMargin strips each line up to and including its leading '|'.
        Log.i("MemoryPerf", """
            |
            |========================================
            |内存使用报告
            |========================================
            |已用内存: ${used}MB
            |最大内存: ${max}MB
            |内存使用率: ${String.format("%.1f", getMemoryUsagePercent())}%
            |========================================
        """.trimMargin())
    }
    
}
