/*
 * One serializable entry per answered question; seq is its zero-based position in history.
 */
package com.norbelix.reader.ui.screens.lexile.engine

import kotlinx.serialization.Serializable

@Serializable
data class LexileAnswerRecord(
    val questionId: Int,
    val isCorrect: Boolean,
    val selectedOption: Int,
    val correctOption: Int,
    val estimatedLexileAfter: Int,
    val durationMs: Long,
    val seq: Int
)
