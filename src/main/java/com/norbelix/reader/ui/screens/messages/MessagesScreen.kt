package com.norbelix.reader.ui.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norbelix.reader.data.model.NotificationItem
import com.norbelix.reader.ui.theme.AcademicBlue
import com.norbelix.reader.ui.theme.ErrorRed
import com.norbelix.reader.ui.theme.TextGray

private val TAB_TITLES = listOf("全部", "点赞", "评论", "关注", "私信")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessagesScreen(
    onBack: () -> Unit,
    onPostClick: (Long) -> Unit,
    onUserClick: (Long) -> Unit,
    onConversationClick: (Long) -> Unit,
    viewModel: MessagesViewModel = hiltViewModel()
) {
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val listState = rememberLazyListState()

    // Requests the next page when signalled, unless there is nothing more or a load is already running.
    LaunchedEffect(listState) {
        snapshotFlow {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - 3
        }.collect { value ->
            // uiState is read on each emission, so a true arriving mid-load is dropped rather than
            // queued.
            if (value && uiState.value.hasMore && !uiState.value.isLoadingMore) {
                viewModel.loadMore()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("消息") },
                navigationIcon = {
                    // Clicks go straight to onBack; the auto-mirrored arrow flips direction in
                    // right-to-left layouts.
                    IconButton(onClick = onBack, content = {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    })
                },
                actions = {
                    // Each tap calls markAllAsRead on the view model.
                    IconButton(onClick = { viewModel.markAllAsRead() }, content = {
                        Icon(Icons.Filled.Done, contentDescription = "全部已读")
                    })
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            ScrollableTabRow(selectedTabIndex = state.selectedTab, edgePadding = 8.dp) {
                TAB_TITLES.forEachIndexed { index, title ->
                    Tab(
                        selected = state.selectedTab == index,
                        onClick = { viewModel.selectTab(index) },
                        text = { Text(title) }
                    )
                }
            }
            PullToRefreshBox(
                isRefreshing = state.isRefreshing,
                onRefresh = { viewModel.refresh() },
                modifier = Modifier.fillMaxSize()
            ) {
                when {
                    state.isLoading && state.notifications.isEmpty() -> {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = AcademicBlue)
                        }
                    }
                    state.notifications.isEmpty() -> {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(state.error ?: "暂无消息", color = TextGray)
                        }
                    }
                    else -> {
                        val items = state.notifications
                        LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                            // Every item uses the default content type.
                            itemsIndexed(items, key = { _, item -> "${item.type}_${item.id}" }) { _, item ->
                                // Both lambdas capture this row's item, so taps act on the
                                // notification shown.
                                val onClick = {
                                    handleNotificationClick(item, onPostClick, onUserClick, onConversationClick)
                                }
                                val onMarkRead = { viewModel.markAsRead(item.id) }
                                NotificationCard(item, onClick, onMarkRead)
                            }
                            if (state.isLoadingMore) {
                                item {
                                    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AcademicBlue)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun NotificationCard(
    item: NotificationItem,
    onClick: () -> Unit,
    onMarkRead: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                if (!item.read) onMarkRead()
                onClick()
            }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(AcademicBlue.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(item.actorUsername.take(1), color = AcademicBlue, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(item.actorUsername, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.width(6.dp))
                Text(item.actionText, color = TextGray, style = MaterialTheme.typography.bodySmall)
            }
            item.targetContent?.takeIf { it.isNotBlank() }?.let {
                Text(it, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            }
            item.createdAt?.let {
                Text(it.take(16).replace('T', ' '), color = TextGray, style = MaterialTheme.typography.labelSmall)
            }
        }
        if (!item.read) {
            Box(Modifier.size(8.dp).background(ErrorRed, CircleShape))
            TextButton(onClick = onMarkRead) { Text("标为已读") }
        }
    }
}

/**
 * Likes and comments open the post, follows the follower's home page, private messages the
 * conversation with the sender.
 */
fun handleNotificationClick(
    item: NotificationItem,
    onNavigateToPost: (Long) -> Unit,
    onNavigateToUser: (Long) -> Unit,
    onNavigateToConversation: (Long) -> Unit
) {
    when (item.type) {
        "LIKE", "COMMENT" -> item.targetId?.let(onNavigateToPost) ?: onNavigateToUser(item.actorId)
        "MESSAGE" -> onNavigateToConversation(item.actorId)
        else -> onNavigateToUser(item.actorId)
    }
}
