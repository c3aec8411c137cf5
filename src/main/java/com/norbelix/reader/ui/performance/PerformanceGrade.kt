/*
 * Four performance rating levels, declared from EXCELLENT down to NEEDS_IMPROVEMENT.
 */
package com.norbelix.reader.ui.performance

/**
 * 性能评级
 */
enum class PerformanceGrade {
    EXCELLENT,
    GOOD,
    ACCEPTABLE,
    NEEDS_IMPROVEMENT
}
