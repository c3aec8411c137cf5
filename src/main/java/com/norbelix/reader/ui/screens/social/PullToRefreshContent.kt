package com.norbelix.reader.ui.screens.social

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RssFeed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.norbelix.reader.ui.components.BottomNavReservedHeight

/** 下拉刷新容器内的内容：加载中、错误重试，以及当前 Tab 的动态列表 */
class PullToRefreshContent(
    private val postsListState: LazyListState,
    private val viewModel: SocialViewModel,
    private val onUserClick: (Long) -> Unit,
    private val onBookClick: (Long) -> Unit,
    private val onPostClick: (Long) -> Unit,
    private val onReport: (Long, Long?) -> Unit,
    private val uiState: State<SocialUiState>,
    private val selectedTabIndex: MutableIntState,
) {
    /**
     * Chooses the content from the current SocialUiState. Reading uiState.value and
     * selectedTabIndex here makes this content recompose when either changes.
     */
    @Composable
    fun BoxScope.invoke() {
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
                                // SocialFeedLoadMoreCollector use the same mapping, so they must
                                // all change together.
                                val displayPosts = if (selectedTabIndex.intValue == 0) state.posts else state.followingPosts
                                // Bottom padding clears the reserved bottom-nav height plus 8dp,
                                // so the last item can scroll fully above the navigation bar.
                                val contentPadding = PaddingValues(bottom = BottomNavReservedHeight + 8.dp, top = 8.dp)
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
                                        // before its own 48dp vertical padding.
                                        item { Spacer(Modifier.height(24.dp)) }
                                        item {
                                            Column(
                                                modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
                                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                                horizontalAlignment = Alignment.CenterHorizontally
                                            ) {
                                                Icon(
                                                    modifier = Modifier.size(64.dp),
                                                    imageVector = Icons.Default.RssFeed,
                                                    contentDescription = null,
                                                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                                                )
                                                Text(
                                                    text = if (selectedTabIndex.intValue == 0) "还没有动态" else "关注后可以看到TA们的动态",
                                                    style = MaterialTheme.typography.titleLarge,
                                                    color = MaterialTheme.colorScheme.onSurfaceVariant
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
                                            // from the post. Comments get the post's book id, or
                                            // null when the post has no book. Reports from a card
                                            // always pass null as the second id.
                                            PostCard(
                                                post = post,
                                                isLiked = post.id in state.likedPostIds,
                                                onLikeClick = { viewModel.toggleLike(post.id) },
                                                onCommentClick = { viewModel.openComments(post.id, post.book?.id) },
                                                onUserClick = onUserClick,
                                                onBookClick = onBookClick,
                                                onPostClick = { onPostClick(post.id) },
                                                onReport = { onReport(post.id, null) }
                                            )
                                        }
                                        // The footer is text only. It shows whether the active tab
                                        // has more, and the actual loading is triggered by
                                        // SocialFeedLoadMoreCollector.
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
