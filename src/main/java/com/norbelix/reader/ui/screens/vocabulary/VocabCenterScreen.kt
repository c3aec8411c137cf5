/*
 * Renders the vocabulary center tab from two lifecycle-aware flows of the injected
 * VocabCenterViewModel: the UI state and a separate stats history. A when over the state picks one
 * of three views: a centred spinner, an error message with a retry button, or a scrolling list. In
 * the success case the list stacks a summary card, the daily plan card, an optional stats card,
 * the learning calendar fed by the history flow, a heading with the word count, and then either an
 * empty hint or one card per word. The private cards below only read values and forward clicks, so
 * every action goes back to the view model or to the caller's callbacks.
 */
package com.norbelix.reader.ui.screens.vocabulary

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.data.model.DailyPlan
import com.norbelix.reader.data.model.VocabStats
import com.norbelix.reader.ui.screens.vocabulary.components.LearningCalendar
import com.norbelix.reader.ui.screens.vocabulary.components.VocabularyWordCard
import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.cardBackgroundColor

/**
 * 词汇中心（生词本标签页）
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VocabCenterScreen(
    onReviewClick: () -> Unit,
    onDictionarySearchClick: () -> Unit,
    onWordClick: (String) -> Unit,
    viewModel: VocabCenterViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen recomposes from the latest value when it comes back to the front.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The history is collected on its own, outside uiState, so it is gathered in every state even
    // though only the Success branch passes it on to the calendar.
    val statsHistory by viewModel.statsHistory.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "\u8bcd\u6c47\u4e2d\u5fc3",
                        fontWeight = FontWeight.Bold,
                    )
                },
                actions = {
                    IconButton(onClick = { viewModel.refresh() }) {
                        // The refresh button shows only an icon, so this description is its only
                        // text for accessibility services.
                        Icon(Icons.Default.Refresh, contentDescription = "刷新")
                    }
                    // Label of the look-up button
                    TextButton(onClick = onDictionarySearchClick) {
                        Text(
                            text = "\u67e5\u8bcd",
                            color = AIPurple,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Binding the delegated uiState to a local val lets each branch smart-cast it, which
            // makes state.message and state.words reachable; a delegated property can't be
            // smart-cast.
            when (val state = uiState) {
                is VocabCenterUiState.Loading -> {
                    // align is available because this content sits in the enclosing Box's scope,
                    // which also centres the error column below.
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = AIPurple)
                }
                is VocabCenterUiState.Error -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(state.message, color = MaterialTheme.colorScheme.error)
                        Spacer(modifier = Modifier.height(16.dp))
                        // This retry and the one in the summary card call the same
                        // viewModel.retry().
                        OutlinedButton(onClick = { viewModel.retry() }) { Text("重试") }
                    }
                }
                is VocabCenterUiState.Success -> {
                    // The cards and the word rows share one lazy list, so only the visible items
                    // are composed; the items are 12dp apart inside 16dp of padding.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        item {
                            // The sync flags travel inside Success, so a running or failed sync
                            // shows in the card while the list stays on screen rather than being
                            // replaced by the spinner.
                            SummaryCard(
                                masteredCount = state.masteredCount,
                                todayReviewCount = state.todayReviewCount,
                                continueDays = state.continueDays,
                                isSyncing = state.isSyncing,
                                syncError = state.syncError,
                                onRetry = { viewModel.retry() }
                            )
                        }
                        item {
                            // dailyPlan may be null; the card then still shows its review button.
                            DailyPlanCard(plan = state.dailyPlan, onReviewClick = onReviewClick)
                        }
                        // A null stats value adds no item at all, so the list has no gap or
                        // placeholder for it.
                        state.stats?.let { stats ->
                            item { StatsCard(stats) }
                        }
                        item {
                            // The calendar takes the separately collected statsHistory rather than
                            // a field of the state.
                            LearningCalendar(history = statsHistory)
                        }
                        item {
                            // The count is words.size, so an empty list reads 0 and is followed by
                            // the hint below.
                            Text(
                                "我的生词（${state.words.size}）",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                        if (state.words.isEmpty()) {
                            item {
                                Text(
                                    "生词本还是空的，阅读时点击单词即可收藏",
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                                    modifier = Modifier.padding(vertical = 24.dp)
                                )
                            }
                        } else {
                            // Keying by id ties each card to its word rather than to its position,
                            // so cards survive reordering; ids must be unique, because duplicate
                            // keys make the lazy list throw. The click passes the word's text, not
                            // its id.
                            items(state.words, key = { it.id }) { word ->
                                VocabularyWordCard(word = word, onClick = { onWordClick(word.word) })
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The sync row and the error row are decided independently, so both show at once when isSyncing is
 * true and syncError is non-null.
 */
@Composable
private fun SummaryCard(
    masteredCount: Int,
    todayReviewCount: Int,
    continueDays: Int,
    isSyncing: Boolean,
    syncError: String?,
    onRetry: () -> Unit,
) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackgroundColor())
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround
            ) {
                CountItem(value = masteredCount.toString(), label = "已掌握")
                CountItem(value = todayReviewCount.toString(), label = "今日复习")
                CountItem(value = continueDays.toString(), label = "连续天数")
            }
            // The small progress row appears only while a sync runs and adds 8dp above itself.
            if (isSyncing) {
                Spacer(modifier = Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp, color = AIPurple)
                    Spacer(modifier = Modifier.size(8.dp))
                    Text("同步中…", style = MaterialTheme.typography.labelSmall)
                }
            }
            // Any non-null syncError, even an empty one, adds the message row with its retry
            // button.
            syncError?.let {
                Spacer(modifier = Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the message all the width the retry button leaves, so a
                    // long message wraps instead of pushing the button out of the row.
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
                    TextButton(onClick = onRetry) { Text("重试") }
                }
            }
        }
    }
}

/**
 * Takes the value as a ready-made string so that both the integer counts and StatsCard's
 * percentage can share the same large-value-over-small-label layout.
 */
@Composable
private fun CountItem(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = AIPurple)
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
    }
}

/**
 * With a null plan only the title and the review button are drawn; the button shows in every case
 * and just forwards onReviewClick.
 */
@Composable
private fun DailyPlanCard(plan: DailyPlan?, onReviewClick: () -> Unit) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackgroundColor())
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text("今日计划", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(modifier = Modifier.height(8.dp))
            if (plan != null) {
                Text("新词 ${plan.todayNewCount} 个 · 复习 ${plan.todayReviewCount} 个", style = MaterialTheme.typography.bodyMedium)
                // The daily limit line appears only when the plan carries a config.
                plan.config?.let {
                    Text("每日新词上限 ${it.dailyNewLimit}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                }
                // The early review line is hidden when the count is zero or below.
                if (plan.earlyReviewCount > 0) {
                    Text("可提前复习 ${plan.earlyReviewCount} 个", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                }
                // This spacer sits inside the non-null branch, so without a plan the button sits
                // right under the title's 8dp spacer.
                Spacer(modifier = Modifier.height(12.dp))
            }
            Button(
                onClick = onReviewClick,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = AIPurple)
            ) {
                Text("开始复习")
            }
        }
    }
}

@Composable
private fun StatsCard(stats: VocabStats) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackgroundColor())
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text("学习统计", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround
            ) {
                CountItem(value = stats.totalWords.toString(), label = "总词汇")
                CountItem(value = stats.todayNewCount.toString(), label = "今日新词")
                // correctRate is read as a fraction and truncated: 0.857 × 100 = 85.7, and toInt
                // gives 85, so the card shows 85%.
                CountItem(value = "${(stats.correctRate * 100).toInt()}%", label = "正确率")
            }
        }
    }
}
