package com.norbelix.reader.ui.screens.postdetail

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.norbelix.reader.data.model.Post

/**
 * Forwards to postDetailColumn in its exact parameter order. Neighbouring arguments of one type,
 * such as parentId and commentId or canEdit and canDelete, would compile if swapped.
 */
internal class PostDetailColumnLambda(private val post: Post, private val comments: List<CommentInfo>, private val isLoading: Boolean, private val canEdit: Boolean, private val canDelete: Boolean, private val parentId: Long?, private val commentId: Long?, private val onBack: () -> Unit, private val onLike: (Boolean) -> Unit, private val onReply: (Long) -> Unit, private val onDelete: (Long) -> Unit, private val onRetry: () -> Unit, private val onImage: (String, Int?) -> Unit, private val onSubmit: (Long) -> Unit, private val onCancel: () -> Unit, private val onEdit: (List<String>, Int, String?) -> Unit, private val onShare: () -> Unit, private val onReport: (Long) -> Unit, private val modifier: Modifier, private val changed: Int, private val changed1: Int, private val defaults: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        postDetailColumn(post, comments, isLoading, canEdit, canDelete, parentId, commentId, onBack, onLike, onReply, onDelete, onRetry, onImage, onSubmit, onCancel, onEdit, onShare, onReport, modifier, changed, changed1, defaults, composer, flags)
    }
}
