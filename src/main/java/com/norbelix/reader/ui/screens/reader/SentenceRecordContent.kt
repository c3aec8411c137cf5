/*
 * Composables for the sentence record page: the analysis tab, the notes tab and the members-only
 * hint sheet, plus colour getters that derive this page's colours from ReaderColorScheme. The
 * analysis tab reads the AI model and membership flags from ReaderViewModel and sends model
 * changes, regeneration and blocked premium clicks back to it. The notes tab renders the comments
 * in HistoryDialogState.Showing and sends like toggles and note taps outward. VipRequiredHintSheet
 * draws nothing unless visible is true.
 */
package com.norbelix.reader.ui.screens.reader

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.components.MarkdownContent
import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.ReaderColorScheme

// Colours of the sentence record page, taken from the reader scheme.
internal val ReaderColorScheme.recordTitle: Color get() = secondaryText
/**
 * recordTitle and textSecondary both resolve to secondaryText, so they change together with the
 * scheme.
 */
internal val ReaderColorScheme.textSecondary: Color get() = secondaryText
internal val ReaderColorScheme.speakerIcon: Color get() = AIPurple
/**
 * Placeholder and tertiary text are the secondary colour at 60% and 50% alpha. The speaker icon
 * and button ignore the scheme and use AIPurple.
 */
internal val ReaderColorScheme.placeholder: Color get() = secondaryText.copy(alpha = 0.6f)
internal val ReaderColorScheme.button: Color get() = AIPurple
internal val ReaderColorScheme.textTertiary: Color get() = secondaryText.copy(alpha = 0.5f)

/** Tab 句子分析: the model row (premium models gated), the streamed or saved analysis. */
@Composable
internal fun SentenceAnalysisContent(
    state: HistoryDialogState.Showing,
    themeColors: ReaderColorScheme,
    readerViewModel: ReaderViewModel,
    onNavigateToUser: (Long) -> Unit,
) {
    // Both flows are collected with the lifecycle. isMember goes to the toolbar, which routes
    // blocked premium clicks to showVipHint.
    val selectedModel by readerViewModel.selectedAiModel.collectAsStateWithLifecycle()
    val isMember by readerViewModel.isMember.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // Regenerate is disabled while state.isAnalyzing, so this button cannot start a new
        // analysis over a running one.
        AnalysisToolbarRow(
            selectedModel = selectedModel,
            onModelSelected = { readerViewModel.updateAiModel(it) },
            onRegenerate = { readerViewModel.regenerateSentenceRecordAnalysis() },
            regenerateEnabled = !state.isAnalyzing,
            isMember = isMember,
            onPremiumClickBlocked = { readerViewModel.showVipHint() },
        )
        Spacer(Modifier.height(12.dp))
        // The spinner shows only before any text arrives. Once result is non-blank, the partial
        // result renders even though isAnalyzing is still true. A blank result with no analysis
        // running renders empty markdown.
        if (state.isAnalyzing && state.result.isBlank()) {
            Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = AIPurple)
            }
        } else {
            MarkdownContent(markdown = state.result, fontSize = 15f, color = themeColors.onBackground)
        }
    }
}

/** Tab 笔记摘录: the notes written on this sentence; a tap opens the note. */
@Composable
internal fun NotesContent(
    state: HistoryDialogState.Showing,
    themeColors: ReaderColorScheme,
    onNavigateToNoteDetail: (Long) -> Unit,
    readerViewModel: ReaderViewModel? = null,
) {
    // The records carry no liked flag: the notes liked here are remembered for the toggle.
    val liked = remember { mutableStateListOf<Long>() }
    // An empty list shows the prompt and returns before the LazyColumn is built.
    if (state.comments.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("还没有笔记，写下第一条吧", color = themeColors.textSecondary, fontSize = 14.sp)
        }
        return
    }
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Rows are keyed by comment id, which is also what the liked list stores.
        items(state.comments, key = { it.id }) { c ->
            Column(Modifier.fillMaxWidth().clickable { onNavigateToNoteDetail(c.id) }.padding(vertical = 8.dp)) {
                // A null username shows as an empty line.
                Text(c.username ?: "", color = themeColors.textSecondary, fontSize = 12.sp)
                Text(c.content, color = themeColors.onBackground, fontSize = 15.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The counts come straight from state, so liking a note here does not change
                    // the number shown.
                    Text("赞 ${c.likeCount} · 回复 ${c.replyCount}", color = themeColors.textTertiary, fontSize = 12.sp)
                    // The like button appears only when a view model is given. The liked list
                    // lives in remember, so it starts empty each time this composable enters
                    // composition. A note liked earlier then shows 点赞 again. Each toggle updates
                    // the list first, then calls the view model.
                    if (readerViewModel != null) TextButton(onClick = {
                        if (c.id in liked) { liked.remove(c.id); readerViewModel.unlikeComment(c.id) } else { liked.add(c.id); readerViewModel.likeComment(c.id) }
                    }) { Text(if (c.id in liked) "取消赞" else "点赞", fontSize = 12.sp) }
                }
            }
        }
    }
}

/** The members-only hint: opens the membership page or closes. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun VipRequiredHintSheet(
    visible: Boolean,
    onNavigateToMembership: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Nothing is composed while hidden, so the sheet's own state is dropped on each hide.
    if (!visible) return
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("会员专享模型", fontWeight = FontWeight.Bold, fontSize = 18.sp)
            Spacer(Modifier.height(8.dp))
            Text("该模型为会员专享，开通会员后即可使用")
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = { onDismiss(); onNavigateToMembership() },
                colors = ButtonDefaults.buttonColors(containerColor = AIPurple)
            ) { Text("开通会员") }
            TextButton(onClick = onDismiss) { Text("暂不开通") }
        }
    }
}
