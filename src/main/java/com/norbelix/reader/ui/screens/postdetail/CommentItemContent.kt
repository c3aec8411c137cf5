package com.norbelix.reader.ui.screens.postdetail

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norbelix.reader.data.model.CommentWithReplies
import com.norbelix.reader.ui.theme.dividerColor

class CommentItemContent(
    private val items: List<CommentWithReplies>,
    private val currentUserId: Long?,
    private val deleteInProgressId: Long?,
    private val onReplyClick: (Long, String) -> Unit,
    private val onDeleteClick: (Long) -> Unit,
    private val onUserClick: (Long) -> Unit,
    private val onReportContent: (contentType: String, contentId: Long, reason: String) -> Unit,
    private val blockTargetUserIdState: MutableState<Long?>,
    private val showBlockDialogState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(items: LazyItemScope, index: Int) {
        // The LazyItemScope parameter is named items and shadows the list, so the list must be
        // reached through this@CommentItemContent.
        val comment = this@CommentItemContent.items[index]
        // Only the comment whose id equals deleteInProgressId shows as deleting; a null id marks
        // none.
        val isDeleting = deleteInProgressId != null && deleteInProgressId == comment.comment.id
        // Fixes the content type to "comment". The wrapper is rebuilt only when onReportContent
        // changes.
        val onReportClick = remember(onReportContent) {
            { contentId: Long, reason: String -> onReportContent("comment", contentId, reason) }
        }
        // Remember the user to block and open the confirmation dialog
        val onBlockClick = remember {
            { userId: Long ->
                blockTargetUserIdState.value = userId
                showBlockDialogState.value = true
            }
        }
        CommentItem(
            comment = comment,
            currentUserId = currentUserId,
            isDeleting = isDeleting,
            onReplyClick = onReplyClick,
            onDeleteClick = onDeleteClick,
            onUserClick = onUserClick,
            onReportClick = onReportClick,
            onBlockClick = onBlockClick,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
        )
        // Drawn after every comment, including the last, with the same horizontal inset as the
        // item.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = dividerColor(),
            thickness = 0.5.dp
        )
    }
}
