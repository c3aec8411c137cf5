/*
 * Immutable progress of the adaptive test: the estimate, the step size, the asked ids and the
 * answer history, with the constants LexileCatEngine uses to update and stop it.
 */
package com.norbelix.reader.ui.screens.lexile.engine

data class CatState(
    val estimate: Int,
    val step: Int,
    val askedIds: Set<Int>,
    val history: List<LexileAnswerRecord>
) {
    companion object {
        const val INITIAL_ESTIMATE = 700
        const val INITIAL_STEP = 300
        const val MIN_STEP = 50
        const val MAX_LEXILE = 1500
        const val MIN_LEXILE = 0
        const val DECAY = 0.7
        const val MAX_QUESTIONS = 15
    }
}
