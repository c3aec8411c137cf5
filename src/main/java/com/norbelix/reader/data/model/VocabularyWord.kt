/*
 * Holds one saved vocabulary word with its translation, context, source book and review progress
 * (counts, interval, ease, mastery), in a form kotlinx.serialization can encode and decode.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * The generated serializer treats every defaulted field as optional, but id and word have no
 * default and must be present.
 */
@Serializable
data class VocabularyWord(
    val id: Long,
    val word: String,
    val memoryStrength: Int = 0,
    val translation: String? = null,
    val contextSentence: String? = null,
    val sourceBookId: Long? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val nextReviewAt: String? = null,
    val easeFactor: Double? = null,
    val reviewCount: Int = 0,
    val correctCount: Int = 0,
    val intervalDays: Int = 1,
    val masteryLevel: Int = 0,
    val audioUrl: String? = null,
    val definitions: String? = null,
    val exampleSentences: String? = null,
    val lastReviewAt: String? = null
)
