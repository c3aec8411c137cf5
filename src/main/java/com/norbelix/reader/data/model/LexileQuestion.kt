/*
 * Serializable question pairing a word and sentence with option texts, an integer correct answer
 * and a level.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LexileQuestion(
    val id: Int,
    val word: String,
    val sentence: String,
    val options: List<String>,
    val correctAnswer: Int,
    val lexileLevel: Int
)
