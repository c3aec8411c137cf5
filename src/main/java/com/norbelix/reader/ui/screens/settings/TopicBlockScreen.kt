/*
 * Shows a settings screen listing blocked topics in two tabs, each with its own load state, and
 * lets the user unblock them one by one. TopicBlockViewModel holds the selected tab index and a
 * separate TopicBlockUiState flow for each tab. The screen collects all three flows, then picks
 * the state, the reload function and the topic type string for the current tab. Rows pass their
 * topic name and that type string back to unblockTopic. The error view retries through the
 * matching tab's load function.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.data.model.TopicBlockItemModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopicBlockScreen(
    onBack: () -> Unit,
    model: TopicBlockViewModel = hiltViewModel(),
) {
    // All three flows are collected whatever tab is shown, so switching tabs shows that tab's
    // latest state at once without reloading.
    val selectedTab by model.selectedTab.collectAsStateWithLifecycle()
    val noteSummaryState by model.noteSummaryState.collectAsStateWithLifecycle()
    val postState by model.postState.collectAsStateWithLifecycle()

    // Tab position decides the data: index 0 is note summaries and any other index falls to posts,
    // so a new tab needs new branches below.
    val tabs = listOf("笔记摘要评论", "帖子")

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("屏蔽话题", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            TabRow(selectedTabIndex = selectedTab) {
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { model.selectTab(index) },
                        text = { Text(title, fontWeight = if (selectedTab == index) FontWeight.Bold else FontWeight.Normal) }
                    )
                }
            }

            // Worked case: selectedTab 1 gives postState, loadPostTopics and the type string
            // "post"; selectedTab 0 gives the note summary state, loader and "note_summary".
            val uiState = if (selectedTab == 0) noteSummaryState else postState
            val isNoteSummary = selectedTab == 0
            val load = if (isNoteSummary) model::loadNoteSummaryTopics else model::loadPostTopics
            // This raw string is sent to unblockTopic and must match the type values the view
            // model expects.
            val topicType = if (isNoteSummary) "note_summary" else "post"

            Box(Modifier.fillMaxSize()) {
                when (uiState) {
                    is TopicBlockUiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.primary)
                    is TopicBlockUiState.Success -> {
                        // A successful load with no topics shows a centred placeholder instead of
                        // an empty list.
                        if (uiState.topics.isEmpty()) EmptyTopicsView()
                        else {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                            ) {
                                // Keying by id keeps each row's remembered state with its topic
                                // when the list changes; Compose throws if two topics share an id.
                                // Unblocking sends the topic name, not the id.
                                items(uiState.topics, key = { it.id }) { topic ->
                                    TopicBlockItem(topic, onUnblock = { model.unblockTopic(topic.topicName, topicType) })
                                }
                            }
                        }
                    }
                    is TopicBlockUiState.Error -> TopicErrorView(uiState.message, load)
                }
            }
        }
    }
}

@Composable
private fun TopicBlockItem(model: TopicBlockItemModel, onUnblock: () -> Unit) {
    // This flag lives only in the row, not the view model, and resets once the row leaves
    // composition, for example after a tab switch.
    var unblocked by remember { mutableStateOf(false) }
    Column {
        Row(Modifier.fillMaxWidth().padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(model.topicName, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
            // The flag is set before the callback, so the button is disabled and its label changes
            // on the next recomposition, and each row can send at most one unblock while it stays
            // composed.
            OutlinedButton(onClick = { unblocked = true; onUnblock() }, enabled = !unblocked) { Text(if (unblocked) "已取消" else "取消屏蔽") }
        }
        // The faint divider is drawn under every row, including the last one.
        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.1f))
    }
}

@Composable
private fun EmptyTopicsView() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text("暂无屏蔽话题", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * onRetry is the load function of the tab that failed, so a retry only re-requests that tab's
 * topics.
 */
@Composable
private fun TopicErrorView(message: String, onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The message comes straight from the Error state and is shown in the theme's error
            // colour.
            Text(message, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.error)
            Spacer(Modifier.height(16.dp))
            OutlinedButton(onClick = onRetry) { Text("重试") }
        }
    }
}
