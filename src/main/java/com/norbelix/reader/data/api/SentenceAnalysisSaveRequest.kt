/*
 * Serializable body carrying a sentence's book, chapter and paragraph position plus its analysis
 * result text.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SentenceAnalysisSaveRequest(
    val bookId: Long,
    val chapterIndex: Int,
    val paragraphIndex: Int,
    val sentenceText: String,
    val analysisResult: String
)
