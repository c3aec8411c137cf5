/*
 * Bundles a finished Lexile test's final score, answer history and millisecond start and finish
 * times into one kotlinx-serializable value.
 */
package com.norbelix.reader.ui.screens.lexile

import com.norbelix.reader.ui.screens.lexile.engine.LexileAnswerRecord
import kotlinx.serialization.Serializable

@Serializable
data class LexilePendingPayload(
    val finalLexile: Int,
    val history: List<LexileAnswerRecord>,
    val startedAtMs: Long,
    val finishedAtMs: Long,
)
