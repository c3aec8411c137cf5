/*
 * Tracks page switch timing. Navigations are recorded in PageSwitchPerformance, and a polling loop
 * copies its average into averageSwitchTime once a second.
 */
package com.norbelix.reader.ui.performance

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PagePerformanceViewModel : OptimizedViewModel<Any>() {
    
    private val _pageSwitchTime = MutableStateFlow(0L)
    val pageSwitchTime: StateFlow<Long> = _pageSwitchTime.asStateFlow()
    
    private val _averageSwitchTime = MutableStateFlow(0L)
    val averageSwitchTime: StateFlow<Long> = _averageSwitchTime.asStateFlow()
    
    init {
        startPerformanceMonitoring()
    }
    
    private fun startPerformanceMonitoring() {
        optimizedScope.launch {
            while (true) {
                // The loop never ends on its own; it stops only when onCleared cancels
                // optimizedScope.
                delay(1000)
                _averageSwitchTime.value = PageSwitchPerformance.getAverageSwitchTime()
            }
        }
    }
    
    /** [startTime] is when the navigation to [route] began, from System.currentTimeMillis(). */
    fun recordPageNavigation(route: String, startTime: Long) {
        PageSwitchPerformance.recordSwitch(startTime)
    }
    
    override fun refresh() {
        // Reads the current average on demand instead of waiting for the next one-second poll.
        _pageSwitchTime.value = PageSwitchPerformance.getAverageSwitchTime()
    }
    
    fun resetPerformanceData() {
        PageSwitchPerformance.reset()
        // Both flows are zeroed at once so readers don't see old values until the next poll.
        _pageSwitchTime.value = 0L
        _averageSwitchTime.value = 0L
    }
}
