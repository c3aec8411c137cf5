package com.norbelix.reader.ui.screens.postdetail

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.norbelix.reader.data.model.CommentWithReplies
import com.norbelix.reader.data.model.Post
import com.norbelix.reader.data.model.ReportTargetType
import com.norbelix.reader.ui.theme.ErrorRed
import com.norbelix.reader.ui.theme.TextGray
import com.norbelix.reader.ui.theme.dividerColor

/** 评论列表项：评论及其回复 */
typealias CommentInfo = CommentWithReplies

/** 正在回复的评论 */
data class ReplyTarget(val commentId: Long, val username: String)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostDetailScreen(
    postId: Long,
    onBack: () -> Unit,
    onUserClick: (Long) -> Unit,
    onBookClick: (Long) -> Unit,
    onReply: (Long) -> Unit,
    onReport: (String, Long, Long) -> Unit,
    viewModel: PostDetailViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val showMenu = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val blockTargetUserIdState = remember { mutableStateOf<Long?>(null) }
    val showBlockDialogState = remember { mutableStateOf(false) }
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) viewModel.selectImages(uris)
    }

    LaunchedEffect(postId) { viewModel.loadPostDetail(postId) }

    val success = uiState as? PostDetailUiState.Success
    LaunchedEffect(success?.snackbarMessage) {
        val message = success?.snackbarMessage ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        viewModel.clearSnackbar()
    }
    LaunchedEffect(success?.postDeleted) {
        if (success?.postDeleted == true) onBack()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("帖子详情") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            if (success != null) {
                CommentInputBar(
                    state = success,
                    onTextChange = viewModel::updateCommentText,
                    onPickImages = { imagePicker.launch("image/*") },
                    onRemoveImage = viewModel::removeImage,
                    onCancelReply = viewModel::cancelReply,
                    onSend = viewModel::postComment
                )
            }
        }
    ) { padding ->
        when (val state = uiState) {
            is PostDetailUiState.Loading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            is PostDetailUiState.Error -> Column(
                Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(state.message, color = TextGray)
                TextButton(onClick = { viewModel.loadPostDetail(postId) }) { Text("重试") }
            }
            is PostDetailUiState.Success -> LazyColumn(modifier = Modifier.padding(padding).fillMaxSize()) {
                buildPostDetailLazyContent(
                    state = state,
                    showMenu = showMenu,
                    showDeleteDialog = showDeleteDialog,
                    blockTargetUserIdState = blockTargetUserIdState,
                    showBlockDialogState = showBlockDialogState,
                    viewModel = viewModel,
                    onUserClick = onUserClick,
                    onBookClick = onBookClick,
                    onEditPost = onReply,
                    onReport = onReport
                )
            }
        }
    }

    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text("删除帖子") },
            text = { Text("确定要删除这条帖子吗？") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog.value = false
                    viewModel.deletePost()
                }) { Text("删除", color = ErrorRed) }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = false }) { Text("取消") } }
        )
    }
    val blockTarget = blockTargetUserIdState.value
    if (showBlockDialogState.value && blockTarget != null) {
        AlertDialog(
            onDismissRequest = { showBlockDialogState.value = false },
            title = { Text("拉黑用户") },
            text = { Text("拉黑后将不再看到该用户的内容，确定吗？") },
            confirmButton = {
                TextButton(onClick = {
                    showBlockDialogState.value = false
                    viewModel.blockUser(blockTarget)
                }) { Text("拉黑", color = ErrorRed) }
            },
            dismissButton = { TextButton(onClick = { showBlockDialogState.value = false }) { Text("取消") } }
        )
    }
    val violation = success?.contentViolationMessage
    if (violation != null) {
        AlertDialog(
            onDismissRequest = viewModel::dismissContentViolation,
            title = { Text("内容违规") },
            text = { Text(violation) },
            confirmButton = { TextButton(onClick = viewModel::dismissContentViolation) { Text("知道了") } }
        )
    }
}

private fun LazyListScope.buildPostDetailLazyContent(
    state: PostDetailUiState.Success,
    showMenu: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>,
    blockTargetUserIdState: MutableState<Long?>,
    showBlockDialogState: MutableState<Boolean>,
    viewModel: PostDetailViewModel,
    onUserClick: (Long) -> Unit,
    onBookClick: (Long) -> Unit,
    onEditPost: (Long) -> Unit,
    onReport: (String, Long, Long) -> Unit
) {
    val post = state.post
    item(key = "post") {
        postContentCard(
            post = post,
            currentUserId = state.currentUserId,
            isLiked = post.id in state.likedPostIds,
            showMenu = showMenu,
            showDeleteDialog = showDeleteDialog,
            onLike = viewModel::toggleLike,
            onUserClick = onUserClick,
            onBookClick = onBookClick,
            onEditPost = onEditPost,
            onBlock = { viewModel.blockPost(post.id) },
            onReport = { onReport(ReportTargetType.POST.value, post.id, post.authorId) }
        )
    }
    item(key = "comments_header") {
        Text(
            "评论 ${post.commentsCount}",
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
        )
    }
    val comments: List<CommentInfo> = state.comments
    itemsIndexed(comments, key = { _, item -> item.comment.id }) { _, comment ->
        // Only the comment whose id equals isDeletingCommentId shows as deleting.
        val isDeleting = state.isDeletingCommentId != null && state.isDeletingCommentId == comment.comment.id
        CommentItem(
            comment = comment,
            currentUserId = state.currentUserId,
            isDeleting = isDeleting,
            onReplyClick = viewModel::replyToComment,
            onDeleteClick = viewModel::deleteComment,
            onUserClick = onUserClick,
            onReportClick = { contentId, userId ->
                onReport(ReportTargetType.POST_COMMENT.value, contentId, userId)
            },
            onBlockClick = { userId ->
                // Remember the user to block and open the confirmation dialog
                blockTargetUserIdState.value = userId
                showBlockDialogState.value = true
            },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
        )
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = dividerColor(),
            thickness = 0.5.dp
        )
    }
    if (comments.isEmpty()) {
        item(key = "comments_empty") {
            Text("暂无评论，快来抢沙发吧", color = TextGray, modifier = Modifier.padding(16.dp))
        }
    }
    if (state.hasMoreComments) {
        item(key = "comments_more") {
            TextButton(onClick = viewModel::loadMoreComments, modifier = Modifier.fillMaxWidth()) {
                Text("加载更多评论")
            }
        }
    }
}

@Composable
private fun postContentCard(
    post: Post,
    currentUserId: Long?,
    isLiked: Boolean,
    showMenu: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>,
    onLike: () -> Unit,
    onUserClick: (Long) -> Unit,
    onBookClick: (Long) -> Unit,
    onEditPost: (Long) -> Unit,
    onBlock: () -> Unit,
    onReport: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = post.avatar,
                contentDescription = "头像",
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(40.dp).clip(CircleShape).clickable { onUserClick(post.authorId) }
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(post.username ?: "用户${post.authorId}", fontWeight = FontWeight.Bold)
                post.createdAt?.let { Text(it.take(16).replace('T', ' '), color = TextGray, fontSize = 12.sp) }
            }
            Box {
                IconButton(onClick = { showMenu.value = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = "更多")
                }
                DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                    // A null user id means nobody is signed in, so no post counts as theirs.
                    val isMine = currentUserId != null && currentUserId == post.authorId
                    // Edit and delete are only offered on the user's own post
                    if (isMine) {
                        DropdownMenuItem(text = { Text("编辑") }, onClick = {
                            showMenu.value = false
                            onEditPost(post.id)
                        }, leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) })
                        DropdownMenuItem(text = { Text("删除") }, onClick = {
                            showMenu.value = false
                            showDeleteDialog.value = true
                        }, leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) })
                    }
                    DropdownMenuItem(text = { Text("分享") }, onClick = {
                        showMenu.value = false
                    }, leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) })
                    if (!isMine) {
                        DropdownMenuItem(text = { Text("屏蔽") }, onClick = {
                            showMenu.value = false
                            onBlock()
                        }, leadingIcon = { Icon(Icons.Default.Close, contentDescription = null) })
                    }
                    // Report is shown on every post, the user's own included.
                    DropdownMenuItem(text = { Text("举报") }, onClick = {
                        showMenu.value = false
                        onReport()
                    }, leadingIcon = { Icon(Icons.Default.Warning, contentDescription = null) })
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(post.content, fontSize = 16.sp)
        val images = post.getValidImageUrls()
        if (images.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                itemsIndexed(images) { index, url ->
                    AsyncImage(
                        model = url,
                        contentDescription = "图片${index + 1}",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(120.dp).clip(RoundedCornerShape(8.dp))
                    )
                }
            }
        }
        val bookId = post.bookId
        if (bookId != null) {
            Spacer(Modifier.height(8.dp))
            Text(
                "《${post.bookTitle ?: "查看书籍"}》",
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.clickable { onBookClick(bookId) }
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onLike) {
                Icon(
                    if (isLiked) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = if (isLiked) "取消点赞" else "点赞",
                    tint = if (isLiked) ErrorRed else TextGray
                )
            }
            Text("${post.likesCount}", color = TextGray)
        }
    }
}

@Composable
fun CommentItem(
    comment: CommentInfo,
    currentUserId: Long?,
    isDeleting: Boolean,
    onReplyClick: (Long, String) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onUserClick: (Long) -> Unit,
    onReportClick: (Long, Long) -> Unit,
    onBlockClick: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    val c = comment.comment
    val username = c.username ?: "用户${c.userId}"
    Row(modifier = modifier.fillMaxWidth()) {
        AsyncImage(
            model = c.avatar,
            contentDescription = "头像",
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(32.dp).clip(CircleShape).clickable { onUserClick(c.userId) }
        )
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(username, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Text(c.content, fontSize = 14.sp)
            val images = c.imageUrlList
            if (images.isNotEmpty()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    itemsIndexed(images) { index, url ->
                        AsyncImage(
                            model = url,
                            contentDescription = "评论图片${index + 1}",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(80.dp).clip(RoundedCornerShape(6.dp))
                        )
                    }
                }
            }
            comment.replies.forEach { reply ->
                Text(
                    "${reply.username ?: "用户${reply.userId}"}: ${reply.content}",
                    fontSize = 13.sp,
                    color = TextGray,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                c.createdAt?.let { Text(it.take(16).replace('T', ' '), color = TextGray, fontSize = 11.sp) }
                TextButton(onClick = { onReplyClick(c.id, username) }) { Text("回复", fontSize = 12.sp) }
                if (currentUserId != null && currentUserId == c.userId) {
                    if (isDeleting) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    } else {
                        TextButton(onClick = { onDeleteClick(c.id) }) { Text("删除", fontSize = 12.sp, color = ErrorRed) }
                    }
                } else {
                    TextButton(onClick = { onReportClick(c.id, c.userId) }) { Text("举报", fontSize = 12.sp) }
                    TextButton(onClick = { onBlockClick(c.userId) }) { Text("拉黑", fontSize = 12.sp) }
                }
            }
        }
    }
}

@Composable
private fun CommentInputBar(
    state: PostDetailUiState.Success,
    onTextChange: (String) -> Unit,
    onPickImages: () -> Unit,
    onRemoveImage: (Int) -> Unit,
    onCancelReply: () -> Unit,
    onSend: () -> Unit
) {
    val text = state.commentInputText
    val selectedImages: List<Uri> = state.selectedImages
    Column(Modifier.fillMaxWidth().padding(8.dp)) {
        state.replyToUsername?.let { name ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("回复 @$name", color = TextGray, fontSize = 12.sp, modifier = Modifier.weight(1f))
                TextButton(onClick = onCancelReply) { Text("取消回复", fontSize = 12.sp) }
            }
        }
        if (selectedImages.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                itemsIndexed(selectedImages) { index, uri ->
                    Box {
                        AsyncImage(
                            model = uri,
                            contentDescription = "已选图片${index + 1}",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(56.dp).clip(RoundedCornerShape(6.dp))
                        )
                        IconButton(onClick = { onRemoveImage(index) }, modifier = Modifier.size(20.dp).align(Alignment.TopEnd)) {
                            Icon(Icons.Default.Close, contentDescription = "移除图片")
                        }
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onPickImages) { Icon(Icons.Default.Image, contentDescription = "添加图片") }
            OutlinedTextField(
                value = text,
                onValueChange = onTextChange,
                placeholder = { Text("写评论...") },
                maxLines = 4,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = onSend, enabled = !state.isPostingComment) {
                // While posting, the spinner replaces the send icon.
                if (state.isPostingComment) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                } else {
                    // Dimmed while there is nothing to send
                    val tint = if (text.isBlank() && selectedImages.isEmpty()) {
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
                    } else {
                        MaterialTheme.colorScheme.primary
                    }
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送", tint = tint)
                }
            }
        }
    }
}
