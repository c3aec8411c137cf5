package com.norbelix.reader.vocabulary

import com.norbelix.reader.data.util.SM2Calculator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** SM-2: ease factor per quality and its bounds, intervals 1, 6, then interval × EF, a failure restarting, mastery. */
class SM2CalculatorTest {
    private val day = 24 * 3600_000L

    @Test fun correctAnswersGrowTheIntervalAndEaseFollowsQualityWithinBounds() {
        val first = SM2Calculator.calculate(quality = 5)
        assertEquals(2.5, first.easeFactor, 0.0) // capped at 2.5
        assertEquals(listOf(1, 1, 1, 1), listOf(first.intervalDays, first.reviewCount, first.correctCount, first.masteryLevel))
        val before = System.currentTimeMillis()
        assertTrue(first.nextReviewAtMillis in before..before + day + 1_000)

        val second = SM2Calculator.calculate(first.easeFactor, first.intervalDays, first.reviewCount, first.correctCount, 4)
        assertEquals(6, second.intervalDays)
        assertEquals(2.5, second.easeFactor, 0.0) // quality 4 keeps the ease
        val third = SM2Calculator.calculate(second.easeFactor, second.intervalDays, second.reviewCount, second.correctCount, 3)
        assertEquals(2.36, third.easeFactor, 1e-9) // quality 3: -0.14
        assertEquals((6 * 2.36).toInt(), third.intervalDays)
        assertEquals(3, third.reviewCount)

        // The interval uses the unrounded ease: 100 × 1.405 = 140 (not 141), while 1.41 is returned.
        val low = SM2Calculator.calculate(1.305, 100, 4, 4, 5)
        assertEquals(1.41, low.easeFactor, 1e-9)
        assertEquals(140, low.intervalDays)

        // Eight correct reviews at a high ease make the word mastered; five make it familiar.
        assertEquals(4, SM2Calculator.calculate(2.5, 30, 7, 7, 5).masteryLevel)
        assertEquals(3, SM2Calculator.calculate(2.5, 30, 4, 2, 5).masteryLevel)
    }

    @Test fun aFailureRestartsTheCountWithOneDayAndLowersEaseToTheFloor() {
        val failed = SM2Calculator.calculate(2.5, 15, 3, 3, 0)
        assertEquals(1.5, failed.easeFactor, 1e-9) // -0.8, then -0.2
        assertEquals(listOf(1, 0, 3, 0), listOf(failed.intervalDays, failed.reviewCount, failed.correctCount, failed.masteryLevel))
        assertEquals(1.3, SM2Calculator.calculate(1.4, 1, 0, 0, 2).easeFactor, 1e-9)
        // Quality 2 still fails; 3 is the first that counts as recalled.
        assertEquals(0, SM2Calculator.calculate(2.5, 6, 2, 2, 2).reviewCount)
        assertEquals(3, SM2Calculator.calculate(2.5, 6, 2, 2, 3).reviewCount)
    }
}
