/*
 * Tests LexileCatEngine's pure functions on a bank of sixteen questions whose levels run from 0 to
 * 1500 in steps of 100, with id equal to level / 100 + 1 and option 0 always the correct answer.
 */
package com.norbelix.reader.lexile

import com.norbelix.reader.data.model.LexileQuestion
import com.norbelix.reader.ui.screens.lexile.engine.LexileCatEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The adaptive rules: the next question sits nearest the estimate, the estimate moves with shrinking steps, no repeats, bounds. */
class LexileCatEngineTest {
    private fun q(id: Int, level: Int) = LexileQuestion(id, "w$id", "a ___ b", listOf("x", "y"), 0, level)
    private val bank = (0..15).map { q(it + 1, it * 100) }

    @Test fun nextQuestionIsNearestTheEstimateAndNeverRepeatsOrExcluded() {
        var s = LexileCatEngine.initial()
        // The initial estimate is 700, so question id 8 is the nearest.
        assertEquals(700, LexileCatEngine.nextQuestion(s, bank)!!.lexileLevel)
        // With id 8 excluded, 600 and 800 are equally near, and 600 is the one chosen.
        assertEquals(600, LexileCatEngine.nextQuestion(s, bank, excludeIds = setOf(8))!!.lexileLevel)
        val seen = HashSet<Int>()
        repeat(15) { i ->
            val next = LexileCatEngine.nextQuestion(s, bank)!!
            assertTrue("asked twice: ${next.id}", seen.add(next.id))
            // Even rounds answer option 0, which is right, and odd rounds answer option 1, which
            // is wrong.
            s = LexileCatEngine.applyAnswer(s, next, if (i % 2 == 0) 0 else 1, 10)
        }
        assertTrue(LexileCatEngine.isFinished(s, bank))
        // A bank holding only questions already asked yields nothing.
        assertNull(LexileCatEngine.nextQuestion(s, bank.filter { it.id in seen }))
    }

    @Test fun rightAnswersRaiseWrongOnesLowerWithDecayingStepAndClamping() {
        val s0 = LexileCatEngine.initial()
        val up = LexileCatEngine.applyAnswer(s0, q(1, 700), 0, 5)
        // A right answer from 700 adds the first step of 300.
        assertEquals(1000, up.estimate)
        val down = LexileCatEngine.applyAnswer(up, q(2, 1000), 1, 5)
        // The step has shrunk to 210, which is 0.7 of 300, and a wrong answer subtracts it.
        assertEquals(1000 - 210, down.estimate)
        assertEquals(listOf(true, false), down.history.map { it.isCorrect })
        var s = s0
        repeat(10) { s = LexileCatEngine.applyAnswer(s, q(it, 0), 0, 1) }
        // Ten right answers stop at the ceiling of 1500, and the step stands at 50 after those ten
        // shrinks.
        assertEquals(1500, s.estimate)
        assertEquals(50, s.step)
        repeat(40) { s = LexileCatEngine.applyAnswer(s, q(it, 0), 1, 1) }
        // Forty wrong answers, at 50 each, bottom out at the floor of 0, which finalizes as BR.
        assertEquals(0, s.estimate)
        assertEquals("BR", LexileCatEngine.finalize(s).level)
        // An estimate of 745 finalizes to a lexile of 750.
        assertEquals(750, LexileCatEngine.finalize(s0.copy(estimate = 745)).lexile)
    }
}
