/*
 * Serializable body posting comment content anchored to one sentence's book, chapter and
 * paragraph.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SentenceCommentCreateRequest(
    val bookId: Long,
    val chapterIndex: Int,
    val paragraphIndex: Int,
    val sentenceText: String,
    val content: String
)
