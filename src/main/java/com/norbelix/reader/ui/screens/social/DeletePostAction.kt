package com.norbelix.reader.ui.screens.social

import com.norbelix.reader.data.model.Post

/**
 * Deletes by the captured post's id; no other post field is read.
 */
private class DeletePostAction(
    val viewModel: SocialViewModel,
    val post: Post,
) : () -> Unit {
    override fun invoke() {
        viewModel.deletePost(this.post.id)
    }
}
