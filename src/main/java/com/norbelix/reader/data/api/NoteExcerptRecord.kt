/*
 * Carries one serializable note excerpt: the note's content and the sentence it refers to, located
 * by book, chapter and paragraph index.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent when decoding, leaving counts at zero and book details
 * null.
 */
@Serializable
data class NoteExcerptRecord(
    val id: Long,
    val bookId: Long,
    val chapterIndex: Int,
    val paragraphIndex: Int,
    val sentenceText: String,
    val content: String,
    val likeCount: Int = 0,
    val replyCount: Int = 0,
    val createdAt: String? = null,
    val bookTitle: String? = null,
    val bookTitleZh: String? = null,
    val bookAuthor: String? = null,
    val bookCoverUrl: String? = null,
)
