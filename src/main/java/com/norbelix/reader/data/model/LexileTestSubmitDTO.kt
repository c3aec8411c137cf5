/*
 * Serializable payload for a finished Lexile test, carrying the final score, timing, an optional
 * app version and each answer.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LexileTestSubmitDTO(
    val finalLexile: Int,
    val questionCount: Int,
    val durationMs: Long,
    val startedAt: Long,
    val finishedAt: Long,
    val appVersion: String? = null,
    val answers: List<LexileAnswerDTO>
)
