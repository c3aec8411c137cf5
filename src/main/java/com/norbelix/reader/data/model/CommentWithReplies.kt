package com.norbelix.reader.data.model

/**
 * 评论及其回复。
 */
data class CommentWithReplies(
    val comment: Comment,
    val replies: List<Comment> = emptyList()
)
