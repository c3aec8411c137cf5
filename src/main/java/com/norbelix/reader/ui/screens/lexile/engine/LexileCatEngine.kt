/*
 * Runs an adaptive reading test as a staircase. Each question is the unasked one nearest the
 * current estimate, and each answer moves the estimate up or down by a shrinking step. Callers
 * start from initial, then alternate nextQuestion and applyAnswer until isFinished, then call
 * finalize. CatState is never mutated: applyAnswer returns a new copy, so callers must keep the
 * returned state.
 */
package com.norbelix.reader.ui.screens.lexile.engine

import com.norbelix.reader.data.model.LexileQuestion
import kotlin.math.abs
import kotlin.math.roundToInt

object LexileCatEngine {

    fun initial(): CatState = CatState(
        estimate = CatState.INITIAL_ESTIMATE,
        step = CatState.INITIAL_STEP,
        askedIds = emptySet(),
        history = emptyList()
    )

    fun nextQuestion(
        state: CatState,
        bank: List<LexileQuestion>,
        excludeIds: Set<Int> = emptySet()
    ): LexileQuestion? {
        val eligible = bank.filter { q -> q.id !in state.askedIds && q.id !in excludeIds }
        if (eligible.isEmpty()) return null

        // Ties go to the earliest question in bank order; with estimate 700, questions at 650 and
        // 750 both score 50, and the first one listed wins.
        return eligible.minByWith { abs(it.lexileLevel - state.estimate) }
    }

    // Returns the first element with the smallest selector value; the list must not be empty.
    private fun <T> List<T>.minByWith(selector: (T) -> Int): T {
        var best = first()
        var bestValue = selector(best)
        for (i in 1 until size) {
            val value = selector(this[i])
            if (value < bestValue) {
                best = this[i]
                bestValue = value
            }
        }
        return best
    }

    fun applyAnswer(
        state: CatState,
        question: LexileQuestion,
        selectedIndex: Int,
        durationMs: Long
    ): CatState {
        val isCorrect = selectedIndex == question.correctAnswer
        // The step before decay is used, so the first answer moves 700 to 1000 or 400.
        val delta = if (isCorrect) state.step else -state.step
        // The result is clamped to 0..1500, so 1400 plus a step of 300 gives 1500.
        val newEstimate = (state.estimate + delta).coerceIn(CatState.MIN_LEXILE, CatState.MAX_LEXILE)
        // Truncation makes the steps 300, 210, 147, 102 and 71, then 49 is raised to the floor of
        // 50.
        val newStep = (state.step * CatState.DECAY).toInt().coerceAtLeast(CatState.MIN_STEP)

        val record = LexileAnswerRecord(
            questionId = question.id,
            isCorrect = isCorrect,
            selectedOption = selectedIndex,
            correctOption = question.correctAnswer,
            estimatedLexileAfter = newEstimate,
            durationMs = durationMs,
            seq = state.history.size
        )

        return state.copy(
            estimate = newEstimate,
            step = newStep,
            askedIds = state.askedIds + question.id,
            history = state.history + record
        )
    }

    fun isFinished(
        state: CatState,
        bank: List<LexileQuestion>,
        excludeIds: Set<Int> = emptySet()
    ): Boolean {
        if (state.history.size >= CatState.MAX_QUESTIONS) return true
        return nextQuestion(state, bank, excludeIds) == null
    }

    fun finalize(state: CatState): LexileResult {
        // Rounds to the nearest 10, with halves going up: 745 becomes 750.
        val rounded = ((state.estimate / 10.0).roundToInt() * 10).coerceIn(CatState.MIN_LEXILE, CatState.MAX_LEXILE)
        return LexileResult(
            lexile = rounded,
            level = levelLabel(rounded),
            description = levelDescription(rounded)
        )
    }

    fun levelLabel(lexile: Int): String {
        // A non-positive score is labelled BR instead of 0L.
        if (lexile <= 0) return "BR"
        return "${lexile}L"
    }

    /**
     * Bounds are inclusive: 300 is Beginner and 301 is Elementary.
     */
    fun levelDescription(lexile: Int): String = when {
        lexile <= 300 -> "入门 (Beginner)"
        lexile <= 500 -> "初级 (Elementary)"
        lexile <= 800 -> "中级 (Intermediate)"
        lexile <= 1000 -> "中高级 (Upper Int.)"
        lexile <= 1200 -> "高级 (Advanced)"
        else -> "精通 (Proficient)"
    }
}
