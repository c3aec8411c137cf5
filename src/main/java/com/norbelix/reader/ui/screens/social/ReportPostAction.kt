package com.norbelix.reader.ui.screens.social

import com.norbelix.reader.data.model.Post

private class ReportPostAction(
    val onReport: (Long, Long) -> Unit,
    val post: Post,
) : () -> Unit {
    override fun invoke() {
        // Argument order is post id first, then author id.
        onReport(this.post.id, this.post.authorId)
    }
}
