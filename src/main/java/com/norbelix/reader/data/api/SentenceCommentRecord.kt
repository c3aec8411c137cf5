/*
 * Serializable record of one comment tied to a sentence, located by book, chapter index and
 * paragraph index.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

/**
 * Properties with defaults are optional when decoded: missing counts become zero, missing names,
 * avatars and timestamps become null.
 */
@Serializable
data class SentenceCommentRecord(
    val id: Long, val userId: Long, val bookId: Long,
    val chapterIndex: Int, val paragraphIndex: Int,
    val sentenceText: String, val content: String,
    val likeCount: Int = 0, val replyCount: Int = 0,
    val username: String? = null, val avatar: String? = null,
    val createdAt: String? = null, val updatedAt: String? = null
)
