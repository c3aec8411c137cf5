/*
 * Shows the user's reviews as a list and offers actions on each review. ReviewsScreen collects
 * ReviewsUiState from ReviewsViewModel and switches between a spinner, an error with retry, an
 * empty message and a LazyColumn filled by reviewItems. ReviewCard renders one post with a date
 * label, truncated content and counts, plus an overflow menu. Report and block in that menu go
 * straight to the view model, while delete first opens a confirmation dialog. Menu and dialog
 * visibility are local remembered state that ReviewCard shares with ReviewCardMenuContent.
 */
package com.norbelix.reader.ui.screens.reviews

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.data.model.Post
import com.norbelix.reader.ui.theme.TextGray

/**
 * 我的书评列表。点击卡片进入动态详情，卡片菜单可举报、屏蔽、删除。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReviewsScreen(
    onBack: () -> Unit,
    onPostClick: (Long) -> Unit,
    viewModel: ReviewsViewModel = hiltViewModel(),
) {
    // The lifecycle-aware collection stops while the screen is in the background and resumes with
    // the latest state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("我的书评") },
                navigationIcon = { ReviewsBackIconContent(onBack) }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // uiState is copied into a local val because a delegated property cannot be smart
            // cast; this lets the branches read message and reviews.
            when (val state = uiState) {
                ReviewsUiState.Loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))

                is ReviewsUiState.Error -> Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(state.message, color = TextGray)
                    // Retry calls loadReviews directly. The screen then shows whatever state the
                    // view model emits next.
                    TextButton(onClick = { viewModel.loadReviews() }) { Text("重试") }
                }

                is ReviewsUiState.Success -> if (state.reviews.isEmpty()) {
                    // An empty Success list gets its own message instead of an empty LazyColumn.
                    Text("还没有书评", color = TextGray, modifier = Modifier.align(Alignment.Center))
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp)
                    ) {
                        // reviewItems adds the list's entries to this LazyColumn scope and
                        // receives onPostClick, which takes a Long.
                        reviewItems(state.reviews, onPostClick)
                    }
                }
            }
        }
    }
}

/**
 * 书评卡片：内容摘要与互动数；右上角菜单（举报 / 屏蔽 / 删除，删除需确认）。
 */
@Composable
internal fun ReviewCard(
    post: Post,
    onClick: () -> Unit,
    viewModel: ReviewsViewModel = hiltViewModel(),
) {
    // Both flags are plain remember state, so they reset if the card leaves composition, for
    // example when it scrolls out of a LazyColumn. They are passed on as MutableState so
    // ReviewCardMenuContent can close the menu or open the dialog itself.
    val showMenu = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
    ) {
        // The column has no end padding, so the overflow button sits at the card edge; the content
        // text adds its own 16dp end padding instead.
        Column(modifier = Modifier.padding(start = 16.dp, bottom = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the first 10 characters of createdAt are shown; take returns a shorter
                // string whole, and a null createdAt gives an empty label.
                Text(
                    text = post.createdAt?.take(10) ?: "",
                    style = MaterialTheme.typography.labelSmall,
                    color = TextGray,
                    modifier = Modifier.weight(1f)
                )
                Box {
                    IconButton(onClick = { showMenu.value = true }) {
                        Icon(Icons.Default.MoreVert, contentDescription = "更多")
                    }
                    // onDismissRequest closes the menu on an outside tap or a back press.
                    DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                        ReviewCardMenuContent(
                            onReport = { viewModel.reportPost(post) },
                            onBlock = { viewModel.blockAuthor(post) },
                            showMenu = showMenu,
                            showDeleteDialog = showDeleteDialog
                        )
                    }
                }
            }
            // Long content is cut to 4 lines and ends with an ellipsis.
            Text(
                text = post.content,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(end = 16.dp)
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "赞 ${post.likesCount} · 评论 ${post.commentsCount}",
                style = MaterialTheme.typography.labelSmall,
                color = TextGray
            )
        }
    }

    // The dialog is shown whenever showDeleteDialog is true. Confirm hides it and then calls
    // deletePost with the post id. Cancel and outside dismiss only hide it, so nothing is deleted
    // without the confirm tap.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text("删除书评") },
            text = { Text("确定要删除这条书评吗？") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog.value = false
                    viewModel.deletePost(post.id)
                }) { Text("确定删除") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog.value = false }) { Text("取消") }
            }
        )
    }
}
