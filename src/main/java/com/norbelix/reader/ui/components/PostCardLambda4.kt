package com.norbelix.reader.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import com.norbelix.reader.data.model.Post

// Re-runs the post card composition with the captured arguments.
class PostCardLambda4(
    private val post: Post,
    private val userId: Long?,
    private val isLiked: Boolean,
    private val onClick: () -> Unit,
    private val onLongClick: () -> Unit,
    private val onImageClick: (String) -> Unit,
    private val onUserClick: (Long) -> Unit,
    private val onTagClick: (String) -> Unit,
    private val modifier: Modifier,
    private val showActions: Boolean,
    private val onLikeClick: () -> Unit,
    private val onCommentClick: () -> Unit,
    private val onShareClick: () -> Unit,
    private val `$changed`: Int,
    private val `$changed1`: Int,
    private val `$changed2`: Int
): Function2<Composer, Int, Unit> {
  /**
   * The second argument is not read; the stored flag words are used instead.
   */
  public override operator fun invoke(p1: Composer, p2: Int) {
    PostCardContent(
        post = this@PostCardLambda4.post,
        userId = this@PostCardLambda4.userId,
        isLiked = this@PostCardLambda4.isLiked,
        onClick = this@PostCardLambda4.onClick,
        onLongClick = this@PostCardLambda4.onLongClick,
        onImageClick = this@PostCardLambda4.onImageClick,
        onUserClick = this@PostCardLambda4.onUserClick,
        onTagClick = this@PostCardLambda4.onTagClick,
        modifier = this@PostCardLambda4.modifier,
        showActions = this@PostCardLambda4.showActions,
        onLikeClick = this@PostCardLambda4.onLikeClick,
        onCommentClick = this@PostCardLambda4.onCommentClick,
        onShareClick = this@PostCardLambda4.onShareClick,
        `$composer` = p1,
        `$changed` = updateChangedFlags(this@PostCardLambda4.`$changed` or 1),
        `$changed1` = updateChangedFlags(this@PostCardLambda4.`$changed1`),
        `$changed2` = this@PostCardLambda4.`$changed2`
        )
  }
}
