/*
 * Serializable body holding just the text of a comment reply.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SentenceCommentReplyRequest(
    val content: String
)
