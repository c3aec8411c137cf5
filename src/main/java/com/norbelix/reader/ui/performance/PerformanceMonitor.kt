package com.norbelix.reader.ui.performance

import android.app.ActivityManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay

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

/**
 * Remembers a PerformanceMonitor for the current context
 */
@Composable
fun rememberPerformanceMonitor(): PerformanceMonitor {
    val context = LocalContext.current
    // No keys are given, so the same monitor is kept for the whole composition even if the context
    // changes.
    return remember { PerformanceMonitor(context) }
}

/**
 * Periodically reports memory usage and the derived load state
 */
@Composable
fun PerformanceData(
    monitor: PerformanceMonitor,
    onUpdate: (MemoryInfo, PageLoadState) -> Unit
) {
    // Track memory usage
    val memoryInfo = remember { mutableStateOf(monitor.memoryUsage) }
    // Stays LOADED until the first check, which runs after the 1 s initial delay.
    val loadState = remember { mutableStateOf(PageLoadState.LOADED) }
    
    // Keyed on Unit, so the loop starts once and keeps the monitor and onUpdate from the first
    // composition. It is cancelled when this leaves composition.
    LaunchedEffect(Unit) {
        delay(1000) // Initial delay
        while (true) {
            memoryInfo.value = monitor.memoryUsage
            
            // Update load state based on memory conditions
            loadState.value = when {
                // Either condition gives REFRESHING, for example under 100 MB available or heap
                // above 80%.
                monitor.memoryThreshold -> PageLoadState.REFRESHING
                memoryInfo.value.memoryPercent > 80 -> PageLoadState.REFRESHING
                else -> PageLoadState.LOADED
            }
            
            onUpdate(memoryInfo.value, loadState.value)
            
            // Update every second
            delay(1000)
        }
    }
}
