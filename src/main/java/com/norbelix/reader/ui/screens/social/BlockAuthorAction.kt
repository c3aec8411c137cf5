package com.norbelix.reader.ui.screens.social

import com.norbelix.reader.data.model.Post

private class BlockAuthorAction(
    val viewModel: SocialViewModel,
    val post: Post,
) : () -> Unit {
    override fun invoke() {
        // Passes the whole post rather than an id, unlike the sibling actions.
        viewModel.blockPostAuthor(this.post)
    }
}
