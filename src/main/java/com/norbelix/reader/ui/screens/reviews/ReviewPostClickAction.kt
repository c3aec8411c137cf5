package com.norbelix.reader.ui.screens.reviews

import com.norbelix.reader.data.model.Post

/**
 * Passes only the post's id, read from post at click time.
 */
internal class ReviewPostClickAction(
    private val onPostClick: (Long) -> Unit,
    private val post: Post
) : Function0<Unit> {
    override fun invoke() {
        onPostClick.invoke(post.id)
    }
}
