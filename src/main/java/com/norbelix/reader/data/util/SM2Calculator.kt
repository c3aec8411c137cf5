package com.norbelix.reader.data.util

import com.norbelix.reader.data.model.MasteryLevel
import com.norbelix.reader.data.model.ReviewQuality

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * SM-2 间隔重复算法
 * 公式:
 * - EF' = EF + (0.1 - (5-q) * (0.08 + (5-q) * 0.02))
 */
object SM2Calculator {

    // 最小 EF 值
    const val MIN_EASE_FACTOR = 1.3
    // 最大 EF 值
    const val MAX_EASE_FACTOR = 2.5
    // 默认 EF 值
    const val DEFAULT_EASE_FACTOR = 2.5

    /**
     * 计算下次复习参数
     * @param currentEF 当前 EF 值
     * @param currentInterval 当前间隔(天)
     * @param currentReviewCount 当前复习次数
     * @param currentCorrectCount 当前正确次数
     * @param quality SM-2 quality 值 (0-5)
     * @return SM2Result 包含下次复习的所有参数
     */
    fun calculate(
        currentEF: Double = DEFAULT_EASE_FACTOR,
        currentInterval: Int = 1,
        currentReviewCount: Int = 0,
        currentCorrectCount: Int = 0,
        quality: Int
    ): SM2Result {
        // 计算新的 EF
        val q = 5 - quality // 反转 quality
        // The q here is 5 minus quality. Quality 5 gives q=0 and EF +0.1. Quality 3 gives q=2 and
        // EF −0.14. Quality 0 gives q=5 and EF −0.8.
        var newEF = currentEF + (0.1 - q * (0.08 + q * 0.02))
        // EF is clamped to 1.3–2.5 before it is used for the interval. A perfect answer at EF 2.5
        // therefore stays at 2.5.
        newEF = clampEF(newEF)

        var newInterval: Int
        var newReviewCount: Int
        var newCorrectCount: Int

        if (quality >= 3) {
            // 回答正确
            newReviewCount = currentReviewCount + 1
            newCorrectCount = currentCorrectCount + 1

            // Intervals run 1, 6, then the previous interval times the new EF, truncated. For
            // example, 6 × 2.5 = 15 days.
            newInterval = when (newReviewCount) {
                1 -> 1   // 第1次复习后,1天
                2 -> 6   // 第2次复习后,6天
                else -> (currentInterval * newEF).toInt()
            }
        } else {
            // 回答错误,重新开始
            newReviewCount = 0
            newCorrectCount = currentCorrectCount
            newInterval = 1
            // A failure subtracts 0.2 on top of the formula, floored at 1.3. From 2.5 with quality
            // 0: 2.5 − 0.8 − 0.2 = 1.5.
            newEF = (newEF - 0.2).coerceAtLeast(MIN_EASE_FACTOR) // 减少 EF
        }

        // 计算掌握程度
        val accuracyRate = if (newReviewCount > 0) {
            // The review count is 0 after a failure, so this branch avoids dividing by zero.
            newCorrectCount.toDouble() / newReviewCount
        } else {
            0.0
        }
        val masteryLevel = MasteryLevel.calculate(newReviewCount, newEF, accuracyRate).level

        // 计算下次复习时间
        val nextReviewAt = System.currentTimeMillis() + (newInterval * 86400 * 1000L) // 天转毫秒

        // Only the returned EF is rounded to two places. The interval above uses the unrounded
        // value.
        return SM2Result(
            easeFactor = roundEF(newEF),
            intervalDays = newInterval,
            reviewCount = newReviewCount,
            correctCount = newCorrectCount,
            masteryLevel = masteryLevel,
            nextReviewAtMillis = nextReviewAt
        )
    }

    /**
     * 将用户复习反馈映射到 SM-2 的 quality 值
     */
    fun feedbackToQuality(feedback: ReviewQuality): Int {
        return feedback.value
    }

    private fun clampEF(ef: Double): Double {
        return ef.coerceIn(MIN_EASE_FACTOR, MAX_EASE_FACTOR)
    }

    private fun roundEF(ef: Double): Double {
        return BigDecimal.valueOf(ef).setScale(2, RoundingMode.HALF_UP).toDouble()
    }
}
