package com.norbelix.reader.ui.performance

import android.app.ActivityManager
import android.content.Context

/**
 * Performance monitor for tracking app performance metrics
 * Monitors memory usage
 */
class PerformanceMonitor(private val context: Context) {
    
    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    
    /**
     * Get current memory usage information
     */
    val memoryUsage: MemoryInfo
        get() {
            val runtime = Runtime.getRuntime()
            // Used memory is the app's heap in use, not device RAM: allocated heap minus its free
            // part.
            val usedMemory = runtime.totalMemory() - runtime.freeMemory()
            val maxMemory = runtime.maxMemory()
            val totalMemory = runtime.totalMemory()
            
            return MemoryInfo(
                usedMemoryMB = usedMemory / (1024 * 1024),
                maxMemoryMB = maxMemory / (1024 * 1024),
                totalMemoryMB = totalMemory / (1024 * 1024),
                memoryPercent = ((usedMemory.toFloat() / maxMemory.toFloat()) * 100).toInt()
            )
        }
    
    /**
     * Check if device is in low memory state
     */
    val isLowMemoryDevice: Boolean
        get() {
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            // Reports the system's current low-memory flag, queried on every read, not a fixed
            // device property.
            return memoryInfo.lowMemory
        }
    
    /**
     * Get available memory in MB
     */
    val availableMemory: Long
        get() {
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            return memoryInfo.availMem / (1024 * 1024)
        }
    
    /**
     * Check if memory is below threshold
     */
    val memoryThreshold: Boolean
        get() {
            // Each read queries ActivityManager again. This 100 MB limit is separate from the 512
            // MB one in PerformanceManager.
            return availableMemory < 100 // Less than 100MB available
        }
}
