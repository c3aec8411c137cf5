package com.norbelix.reader.ui.screens.social

import com.norbelix.reader.data.model.Post

/**
 * Holds the post captured at creation and toggles its like by id.
 */
private class ToggleLikeAction(
    val viewModel: SocialViewModel,
    val post: Post,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleLike(this.post.id)
    }
}
