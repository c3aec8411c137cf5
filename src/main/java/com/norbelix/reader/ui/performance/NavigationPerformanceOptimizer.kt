package com.norbelix.reader.ui.performance

class NavigationPerformanceOptimizer {
    
    private var lastNavigationTime = 0L
    private val navigationHistory = mutableListOf<Long>()
    private val maxHistorySize = 50
    
    fun recordNavigation() {
        val now = System.currentTimeMillis()
        // The first call has no earlier time, so no interval is recorded for it.
        if (lastNavigationTime > 0) navigationHistory.add(now - lastNavigationTime)
        // Keeps the 50 latest intervals, dropping the oldest first.
        if (navigationHistory.size > maxHistorySize) {
            navigationHistory.removeAt(0)
        }
        
        lastNavigationTime = now
    }
    
    fun getAverageNavigationInterval(): Long {
        return if (navigationHistory.isEmpty()) 0 else navigationHistory.average().toLong()
    }
    
    fun isNavigatingTooFast(): Boolean {
        val avgInterval = getAverageNavigationInterval()
        // Averages under 100 ms count as too fast; an empty history has no average, so this returns
        // false.
        return navigationHistory.isNotEmpty() && avgInterval < 100
    }
    
    fun getNavigationStats(): NavigationStats {
        return NavigationStats(
            averageInterval = getAverageNavigationInterval(),
            totalNavigations = navigationHistory.size,
            isNavigatingFast = isNavigatingTooFast()
        )
    }
}
