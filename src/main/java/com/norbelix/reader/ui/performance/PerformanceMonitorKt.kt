@file:JvmName("PerformanceMonitorKt")

package com.norbelix.reader.ui.performance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay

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
