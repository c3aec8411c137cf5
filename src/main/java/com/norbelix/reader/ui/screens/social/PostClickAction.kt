package com.norbelix.reader.ui.screens.social

import com.norbelix.reader.data.model.Post

/**
 * Passes only the post id to the click handler.
 */
private class PostClickAction(
    val onPostClick: (Long) -> Unit,
    val post: Post,
) : () -> Unit {
    override fun invoke() {
        onPostClick(this.post.id)
    }
}
