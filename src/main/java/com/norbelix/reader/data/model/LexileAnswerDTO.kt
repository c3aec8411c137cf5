/*
 * Serializable record of one answer: chosen and correct option numbers, an estimated level,
 * duration in milliseconds and a sequence number.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LexileAnswerDTO(
    val questionId: Int,
    val isCorrect: Boolean,
    val selectedOption: Int,
    val correctOption: Int,
    val estimatedLexile: Int,
    val durationMs: Long,
    val seq: Int
)
