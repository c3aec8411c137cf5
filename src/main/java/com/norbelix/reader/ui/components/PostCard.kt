/*
 * Renders one feed post in three layers. PostCard adds the overflow menu and its open state around
 * PostCardContent. PostCardContent lays out the author, timestamp, text, images, book tag and
 * action counts. PostImageGrid places the images. Image clicks travel upward and change form
 * twice: the grid reports a position, PostCardContent turns it into a URL, and PostCard turns that
 * URL back into a position. A long press on the card and the overflow button open the same menu.
 * Its items depend on whether the viewer wrote the post and on which optional callbacks are
 * non-null.
 */
package com.norbelix.reader.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norbelix.reader.R
import com.norbelix.reader.data.model.Post
import com.norbelix.reader.ui.theme.AcademicBlue
import com.norbelix.reader.ui.theme.ErrorRed
import com.norbelix.reader.ui.theme.cardBackgroundColor

/**
 * 动态卡片：卡片内容 + 更多菜单（删除自己的动态、举报、快速举报、拉黑作者）。
 * 菜单项只在对应回调不为 null 时出现；删除只对 [currentUserId] 自己的动态出现。
 */
@Composable
fun PostCard(
    post: Post,
    isLiked: Boolean,
    onLikeClick: () -> Unit,
    onCommentClick: () -> Unit,
    onUserClick: (Long) -> Unit,
    onBookClick: (Long) -> Unit,
    onPostClick: () -> Unit,
    onReport: () -> Unit,
    modifier: Modifier = Modifier,
    currentUserId: Long? = null,
    onImageClick: (Int) -> Unit = {},
    onDelete: (() -> Unit)? = null,
    onQuickReport: (() -> Unit)? = null,
    onBlockAuthor: (() -> Unit)? = null,
) {
    // Shared by the long-press handler and the overflow button. Every menu item closes the menu
    // before it calls its callback.
    var menuExpanded by remember { mutableStateOf(false) }
    // With a null currentUserId, every post counts as someone else's, so delete never appears and
    // report always does.
    val isOwnPost = currentUserId != null && currentUserId == post.authorId
    // Uses the same getValidImageUrls list as PostCardContent, so positions here match the tiles
    // shown.
    val images = post.getValidImageUrls()

    Box(modifier = modifier.fillMaxWidth()) {
        // Adapts the content's callbacks. A tag click ignores the title it receives and opens the
        // post's bookId, doing nothing when that is null. A long press opens the menu. An image
        // URL is mapped back to its position in images.
        PostCardContent(
            post = post,
            userId = currentUserId,
            isLiked = isLiked,
            onClick = onPostClick,
            onLongClick = { menuExpanded = true },
            onImageClick = { url -> onImageClick(images.indexOf(url)) },
            onUserClick = onUserClick,
            onTagClick = { post.bookId?.let(onBookClick) },
            modifier = Modifier.fillMaxWidth(),
            onLikeClick = onLikeClick,
            onCommentClick = onCommentClick,
        )
        // Drawn after the content and aligned top-end, so the button lies over the card's corner
        // and takes taps there before the card's own click handler.
        Box(modifier = Modifier.align(Alignment.TopEnd)) {
            IconButton(onClick = { menuExpanded = true }) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = "更多操作",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The menu is anchored to this inner box, so it opens from the overflow button.
            DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                // Delete needs both ownership and a callback. An own post without onDelete gets an
                // empty menu, because every other item requires someone else's post.
                if (isOwnPost && onDelete != null) {
                    DropdownMenuItem(text = { Text("删除") }, onClick = { menuExpanded = false; onDelete() })
                }
                // Report appears for every post by another user, while quick report and block
                // appear only when their callbacks are given.
                if (!isOwnPost) {
                    DropdownMenuItem(text = { Text("举报") }, onClick = { menuExpanded = false; onReport() })
                    if (onQuickReport != null) {
                        DropdownMenuItem(text = { Text("快速举报") }, onClick = { menuExpanded = false; onQuickReport() })
                    }
                    if (onBlockAuthor != null) {
                        DropdownMenuItem(text = { Text("拉黑作者") }, onClick = { menuExpanded = false; onBlockAuthor() })
                    }
                }
            }
        }
    }
}

/**
 * 卡片内容：作者、时间、正文、图片宫格、关联书籍，以及点赞/评论/分享操作行。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PostCardContent(
    post: Post,
    userId: Long? = null,
    isLiked: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit = {},
    onImageClick: (String) -> Unit = {},
    onUserClick: (Long) -> Unit = {},
    onTagClick: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    showActions: Boolean = true,
    onLikeClick: () -> Unit = {},
    onCommentClick: () -> Unit = {},
    onShareClick: () -> Unit = {},
) {
    // The context is used only to build the Coil image requests.
    val context = LocalContext.current
    val images = post.getValidImageUrls()
    // combinedClickable gives the whole card tap and long-press handling. Clickable children such
    // as the author row, the book tag and the action buttons take taps within their own areas
    // first.
    Card(
        modifier = modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick),
        colors = CardDefaults.cardColors(containerColor = cardBackgroundColor()),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The whole author row is one click target and reports authorId, not the name on
            // display.
            Row(
                modifier = Modifier.clickable { onUserClick(post.authorId) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The default avatar shows while the image loads and if it fails. Crop fills the
                // 40dp circle without stretching.
                AsyncImage(
                    model = ImageRequest.Builder(context).data(post.avatar).crossfade(true).build(),
                    contentDescription = "用户头像",
                    modifier = Modifier.size(40.dp).clip(CircleShape),
                    placeholder = painterResource(R.drawable.default_avatar),
                    error = painterResource(R.drawable.default_avatar),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.width(12.dp))
                Column {
                    // With no username, the label is built from the id: authorId 42 shows as 用户42.
                    Text(
                        text = post.username ?: "用户${post.authorId}",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // No timestamp line is drawn when createdAt is null.
                    post.createdAt?.let {
                        // Keeps at most 16 characters and turns T into a space, so a value shaped
                        // YYYY-MM-DDTHH:MM:SS becomes YYYY-MM-DD HH:MM. A shorter string is kept
                        // whole.
                        Text(
                            text = it.take(16).replace('T', ' '),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }

            // Content that is blank or whitespace-only is skipped together with its spacer.
            if (post.content.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                Text(text = post.content, style = MaterialTheme.typography.bodyMedium)
            }

            if (images.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                // The grid reports positions, and this lambda turns each back into the URL at that
                // index of the same list.
                PostImageGrid(images = images, onImageClick = { index -> onImageClick(images[index]) })
            }

            // Whether the tag shows depends on bookId, not on bookTitle. A post with an id but no
            // title shows the fallback label, and its click passes an empty title.
            if (post.bookId != null) {
                Spacer(Modifier.height(12.dp))
                // Clip comes before background, so the tint has rounded corners. Padding comes
                // after clickable, so the padded area is part of the touch target.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(AcademicBlue.copy(alpha = 0.08f))
                        .clickable { onTagClick(post.bookTitle ?: "") }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.MenuBook,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = AcademicBlue,
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = post.bookTitle ?: "查看书籍",
                        style = MaterialTheme.typography.bodySmall,
                        color = AcademicBlue,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // Setting showActions to false removes the whole action row along with its spacer.
            if (showActions) {
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                ) {
                    // The button only reports the click. The icon, tint and count follow isLiked
                    // and likesCount from the caller, so they change only when the caller supplies
                    // new values.
                    TextButton(onClick = onLikeClick) {
                        Icon(
                            imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                            contentDescription = if (isLiked) "取消点赞" else "点赞",
                            tint = if (isLiked) ErrorRed else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.width(4.dp))
                        // Counts are shown exactly as given on the post, with no abbreviation.
                        Text("${post.likesCount}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    TextButton(onClick = onCommentClick) {
                        Icon(
                            imageVector = Icons.Outlined.ChatBubbleOutline,
                            contentDescription = "评论",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.width(4.dp))
                        Text("${post.commentsCount}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    TextButton(onClick = onShareClick) {
                        Icon(
                            imageVector = Icons.Outlined.Share,
                            contentDescription = "分享",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.width(4.dp))
                        Text("${post.sharesCount}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}

/**
 * 动态图片宫格：每行 3 张，只有一张时占满一行。宫格不滚动，高度按行数算出，
 * 以便放进外层的 LazyColumn。点击回调给出图片位置。
 */
@Composable
fun PostImageGrid(
    images: List<String>,
    onImageClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is used to build one Coil request per tile.
    val context = LocalContext.current
    // BoxWithConstraints provides maxWidth, the measured width that the grid height is derived
    // from.
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // Rows are rounded up as (n + 2) / 3, and each row is one third of the width tall. For
        // example, 5 images on a 300dp width give 2 rows and a 200dp grid, while a single image
        // gets the full width as its height. Zero images give a height of 0.
        val gridHeight = if (images.size == 1) maxWidth else maxWidth / 3 * ((images.size + 2) / 3)
        // With a fixed height that fits every row and scrolling turned off, all tiles are laid out
        // at once and the grid does not act as its own scroll container.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxWidth().height(gridHeight),
            userScrollEnabled = false,
        ) {
            // A single image spans maxLineSpan, covering all three columns, so its square cell is
            // full-width and matches the one-row height computed above.
            itemsIndexed(
                items = images,
                // URLs may repeat, so the position is part of the key.
                key = { index, url -> "$index:$url" },
                span = { _, _ -> GridItemSpan(if (images.size == 1) maxLineSpan else 1) },
            ) { index, imageUrl ->
                // Modifier order matters here. Padding comes before clip, so the rounded corners sit inside
                // the 2dp gap. Clickable comes after clip, so touches and ripple stay within the rounded
                // square.
                Box(modifier = Modifier.aspectRatio(1.0f).padding(2.dp).clip(RoundedCornerShape(8.dp)).clickable{
                  // This reports the position, not the URL.
                  onImageClick(index)
                },
                    contentAlignment = Alignment.TopStart)
                {
                  // Each tile gets its own request for its URL, and crossfade fades from the
                  // placeholder to the loaded image.
                  val request = ImageRequest.Builder(context).data(imageUrl).crossfade(true).build()
                  // The same drawable serves as both placeholder and error image. Crop fills the square by
                  // trimming the overflow.
                  AsyncImage(model = request, contentDescription = "图片${index + 1}",
                      modifier = Modifier.fillMaxSize(), placeholder = painterResource(R.drawable.default_avatar),
                      error = painterResource(R.drawable.default_avatar),
                      contentScale = ContentScale.Crop)
                }
            }
        }
    }
}
