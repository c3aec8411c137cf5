package com.norbelix.reader.data.util

/**
 * SM-2 计算结果
 */
data class SM2Result(
    val easeFactor: Double,
    val intervalDays: Int,
    val reviewCount: Int,
    val correctCount: Int,
    val masteryLevel: Int,
    val nextReviewAtMillis: Long
)
