/*
 * Models the post detail screen as exactly one of three states: loading, failed with a message, or
 * loaded. The loaded state holds the post together with its comments, input, progress and snackbar
 * fields, so the screen reads everything it shows from one value.
 */
package com.norbelix.reader.ui.screens.postdetail

import android.net.Uri
import com.norbelix.reader.data.model.CommentWithReplies
import com.norbelix.reader.data.model.Post

// ==================== 视图层统一状态 ====================

sealed class PostDetailUiState {
    data object Loading : PostDetailUiState()
    data class Error(val message: String) : PostDetailUiState()
    /**
     * Every field except post has a default, so Success(post) starts with no comments, offset 0,
     * empty input and an INFO snackbar type; the nullable ids use null to mean no comment is being
     * deleted or replied to.
     */
    data class Success(
        val post: Post,
        val comments: List<CommentWithReplies> = emptyList(),
        val hasMoreComments: Boolean = false,
        val isPostingComment: Boolean = false,
        val isDeletingCommentId: Long? = null,
        val likedPostIds: Set<Long> = emptySet(),
        val likeInProgressPostIds: Set<Long> = emptySet(),
        val commentInputText: String = "",
        val selectedImages: List<Uri> = emptyList(),
        val replyToCommentId: Long? = null,
        val replyToUsername: String? = null,
        val currentCommentOffset: Int = 0,
        val snackbarMessage: String? = null,
        val snackbarType: SnackbarType = SnackbarType.INFO,
        val currentUserId: Long? = null,
        val postDeleted: Boolean = false,
        val contentViolationMessage: String? = null
    ) : PostDetailUiState()
}
