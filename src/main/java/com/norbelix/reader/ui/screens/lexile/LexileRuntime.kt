/*
 * Immutable snapshot of a test in progress: engine state, the question on screen, the chosen
 * answer index (nullable), a submit flag and millisecond timestamps.
 */
package com.norbelix.reader.ui.screens.lexile

import com.norbelix.reader.data.model.LexileQuestion
import com.norbelix.reader.ui.screens.lexile.engine.CatState

data class LexileRuntime(
    val cat: CatState,
    val currentQuestion: LexileQuestion,
    val selectedIndex: Int?,
    val pendingSubmit: Boolean,
    val startedAtMs: Long,
    val lastQuestionShownAtMs: Long,
)
