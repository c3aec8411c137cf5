/*
 * Holds one PageSwitchTracker for the whole process and forwards each call straight to it.
 */
package com.norbelix.reader.ui.performance

/**
 * 全局切换追踪器
 */
object GlobalPageSwitchTracker {
    private val tracker = PageSwitchTracker()

    fun startSwitch() = tracker.startSwitch()
    fun endSwitch() = tracker.endSwitch()
    fun getStats() = tracker.getSwitchStats()
    fun reset() = tracker.reset()
}
