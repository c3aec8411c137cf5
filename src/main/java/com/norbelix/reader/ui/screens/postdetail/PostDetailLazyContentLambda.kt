package com.norbelix.reader.ui.screens.postdetail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.norbelix.reader.data.model.Post

/**
 * Adapts buildPostDetailLazyContent to a LazyListScope receiver. Arguments must stay in that
 * function's parameter order, with the scope last. Several share a type (Boolean, Long?,
 * MutableState), so a swapped pair would still compile.
 */
internal class PostDetailLazyContentLambda(private val comments: List<CommentInfo>, private val isLoading: Boolean, private val post: Post?, private val canEdit: Boolean, private val canDelete: Boolean, private val parentId: Long?, private val onBack: () -> Unit, private val onLike: (Boolean) -> Unit, private val onReply: (Long) -> Unit, private val onDelete: (Long) -> Unit, private val onRetry: () -> Unit, private val onImage: (List<String>, Int, String?) -> Unit, private val showMenu: MutableState<Boolean>, private val showDeleteDialog: MutableState<Boolean>, private val replyState: MutableState<ReplyTarget?>, private val commentId: Long?, private val onSubmit: (String, Int?) -> Unit, private val onCancel: (Long) -> Unit, private val selectedState: MutableState<Int?>, private val draftState: MutableState<String?>, private val onClose: () -> Unit) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        buildPostDetailLazyContent(comments, isLoading, post, canEdit, canDelete, parentId, onBack, onLike, onReply, onDelete, onRetry, onImage, showMenu, showDeleteDialog, replyState, commentId, onSubmit, onCancel, selectedState, draftState, onClose, scope)
    }
}
