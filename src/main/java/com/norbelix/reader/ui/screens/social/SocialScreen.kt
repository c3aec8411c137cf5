package com.norbelix.reader.ui.screens.social

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.components.EmptyState
import com.norbelix.reader.ui.components.EmptyStateType
import com.norbelix.reader.ui.components.PostCard
import com.norbelix.reader.ui.components.getBottomNavReservedHeight
import com.norbelix.reader.ui.components.TabTitleBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * 书友页：发现 / 关注两个 Tab 的动态流，支持下拉刷新、滚动到底加载更多、
 * 点赞、删除自己的动态、举报与拉黑作者。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SocialScreen(
    onComposeClick: () -> Unit,
    onMessagesClick: () -> Unit,
    onUserClick: (Long) -> Unit,
    unreadCount: Int,
    onBookClick: (Long) -> Unit,
    onPostClick: (Long) -> Unit,
    onReportClick: (Long, Long) -> Unit,
    viewModel: SocialViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // Tab order must match the index meanings in selectedTabIndex: index 0 is the discover tab.
    val tabs = listOf("发现", "关注")
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    val postsListState = rememberLazyListState()
    val isRefreshing = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // The first run loads the feed; later runs follow the selected tab.
    LaunchedEffect(selectedTabIndex.intValue) {
        if (uiState.value is SocialUiState.Loading) {
            viewModel.loadFeed()
        } else {
            viewModel.setActiveTab(if (selectedTabIndex.intValue == 0) TabType.DISCOVER else TabType.FOLLOWING)
        }
    }

    // 滚动接近底部且当前 Tab 还有更多内容时加载更多
    // The item count is part of the key, so a page that leaves the bottom in view emits again.
    LaunchedEffect(postsListState) {
        snapshotFlow {
            val layoutInfo = postsListState.layoutInfo
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            (layoutInfo.totalItemsCount > 0 && lastVisibleIndex >= layoutInfo.totalItemsCount - 3) to layoutInfo.totalItemsCount
        }.distinctUntilChanged().collect { (value, _) ->
            // Acts only in the Success state, when value is true and the active tab (0 = discover)
            // still has more. Loading and Error ignore emissions.
            val state = uiState.value
            if (state is SocialUiState.Success) {
                val hasMore = if (selectedTabIndex.intValue == 0) state.discoverHasMore else state.followingHasMore
                if (value && hasMore) {
                    viewModel.loadMore()
                }
            }
        }
    }

    // The message is cleared at once; the snackbar runs in the screen scope so that clearing
    // does not cancel it.
    val snackbarMessage = (uiState.value as? SocialUiState.Success)?.snackbarMessage
    LaunchedEffect(snackbarMessage) {
        if (snackbarMessage != null) {
            coroutineScope.launch { snackbarHostState.showSnackbar(snackbarMessage) }
            viewModel.clearSnackbar()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
        ) {
            TabTitleBar(title = "书友", unreadCount = unreadCount, onMessagesClick = onMessagesClick) {
                IconButton(onClick = onComposeClick) {
                    Icon(
                        imageVector = Icons.Outlined.Edit,
                        contentDescription = "发布动态",
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                }
            }

            // Reading intValue here makes the selection and bold weight update on click.
            TabRow(selectedTabIndex = selectedTabIndex.intValue) {
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTabIndex.intValue == index,
                        onClick = { selectedTabIndex.intValue = index },
                        text = {
                            Text(
                                text = title,
                                fontWeight =
                                    if (selectedTabIndex.intValue ==
                                        index
                                    ) {
                                        FontWeight.Bold
                                    } else {
                                        FontWeight.Normal
                                    },
                            )
                        },
                    )
                }
            }

            // 下拉刷新容器内的内容：加载中、错误重试，以及当前 Tab 的动态列表。Reading
            // uiState.value and selectedTabIndex here makes this content recompose when either
            // changes. The indicator also shows while the ViewModel loads a page.
            PullToRefreshBox(
                isRefreshing = isRefreshing.value || (uiState.value as? SocialUiState.Success)?.isRefreshing == true,
                onRefresh = { coroutineScope.launch { refreshSocial(viewModel, isRefreshing) } },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                        when (val state = uiState.value) {
                            is SocialUiState.Loading -> {
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator()
                                }
                            }
                            is SocialUiState.Error -> {
                                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Text(state.message)
                                        Spacer(Modifier.height(8.dp))
                                        // Retry reloads the whole feed through loadFeed rather
                                        // than loadMore.
                                        TextButton(onClick = { viewModel.loadFeed() }) { Text("重试") }
                                    }
                                }
                            }
                            is SocialUiState.Success -> {
                                // Tab 0 shows the discover list and any other index shows the
                                // following list. The empty-state text, the hasMore footer and
                                // the load-more effect use the same mapping, so they must
                                // all change together.
                                val displayPosts = if (selectedTabIndex.intValue == 0) state.posts else state.followingPosts
                                // Bottom padding clears the reserved bottom-nav height plus 8dp,
                                // so the last item can scroll fully above the navigation bar.
                                val contentPadding = PaddingValues(bottom = getBottomNavReservedHeight() + 8.dp, top = 8.dp)
                                if (displayPosts.isEmpty()) {
                                    // Even when empty, this stays a LazyColumn on the same
                                    // postsListState, so the area is still scrollable and both
                                    // branches share one scroll state.
                                    LazyColumn(
                                        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                                        state = postsListState,
                                        contentPadding = contentPadding,
                                        verticalArrangement = Arrangement.spacedBy(16.dp)
                                    ) {
                                        // With 8dp top padding and 16dp item spacing, the empty
                                        // message block starts 8 + 24 + 16 = 48dp from the top,
                                        // before the item's 16dp padding and its own 48dp
                                        // vertical padding.
                                        item { Spacer(Modifier.height(24.dp)) }
                                        item {
                                            // Index 0 shows the discover empty state. Every other value, including any out-of-range
                                            // index, falls back to the following state.
                                            val emptyType = if (selectedTabIndex.intValue == 0) EmptyStateType.DISCOVER else EmptyStateType.FOLLOWING
                                            Box(
                                                modifier = Modifier.fillMaxWidth().padding(16.dp),
                                                contentAlignment = Alignment.Center,
                                            ) {
                                                EmptyState(
                                                    type = emptyType,
                                                    onAction = { selectedTabIndex.intValue = 0 },
                                                    modifier = Modifier.fillMaxWidth(),
                                                )
                                            }
                                        }
                                        item { Spacer(Modifier.height(64.dp)) }
                                    }
                                } else {
                                    LazyColumn(
                                        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                                        state = postsListState,
                                        contentPadding = contentPadding,
                                        verticalArrangement = Arrangement.spacedBy(16.dp)
                                    ) {
                                        // The first card starts 8 + 16 + 16 = 40dp from the top:
                                        // content padding, then this spacer, then the item
                                        // spacing.
                                        item { Spacer(Modifier.height(16.dp)) }
                                        items(
                                            count = displayPosts.size
                                        ) { idx ->
                                            val post = displayPosts[idx]
                                            // isLiked is looked up in state.likedPostIds, not read
                                            // from the post. Comments are read in the post detail,
                                            // so the comment button opens it. Image taps are
                                            // ignored in the feed.
                                            PostCard(
                                                post = post,
                                                isLiked = post.id in state.likedPostIds,
                                                onLikeClick = { viewModel.toggleLike(post.id) },
                                                onCommentClick = { onPostClick(post.id) },
                                                onUserClick = onUserClick,
                                                onBookClick = onBookClick,
                                                onPostClick = { onPostClick(post.id) },
                                                // Argument order is post id first, then author id.
                                                onReport = { onReportClick(post.id, post.authorId) },
                                                currentUserId = state.currentUserId,
                                                onImageClick = {},
                                                // Deletes by the post's id; the post leaves the list
                                                // only after the backend accepts.
                                                onDelete = { viewModel.deletePost(post.id) },
                                                onQuickReport = { viewModel.reportPost(post) },
                                                // Passes the whole post rather than an id.
                                                onBlockAuthor = { viewModel.blockPostAuthor(post) }
                                            )
                                        }
                                        // The footer is text only. It shows whether the active tab
                                        // has more, and the actual loading is triggered by the
                                        // load-more effect.
                                        item {
                                            Column(
                                                modifier = Modifier.fillMaxWidth().padding(24.dp),
                                                horizontalAlignment = Alignment.CenterHorizontally
                                            ) {
                                                val hasMore = if (selectedTabIndex.intValue == 0) state.discoverHasMore else state.followingHasMore
                                                if (hasMore) {
                                                    Text("上拉加载更多", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                                } else {
                                                    Text(
                                                        text = "没有更多了",
                                                        style = MaterialTheme.typography.bodyMedium,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                                    )
                                                }
                                            }
                                        }
                                        // This trailing 64dp spacer plus the bottom padding leaves
                                        // room below the footer.
                                        item { Spacer(Modifier.height(64.dp)) }
                                    }
                                }
                            }
                        }
            }
        }

        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = getBottomNavReservedHeight()),
        )
    }
}

private suspend fun refreshSocial(
    viewModel: SocialViewModel,
    isRefreshing: MutableState<Boolean>,
) {
    isRefreshing.value = true
    viewModel.refresh()
    // Keep the refresh indicator visible briefly
    delay(500)
    // Cleared only after refresh() returns and the 500 ms delay ends.
    isRefreshing.value = false
}
