/*
 * Draws the reader's bottom control panel from the current ReaderUiState and ReaderState. It has a
 * progress bar with the book title and a percentage, previous and next chapter buttons that call
 * ReaderViewModel.setChapterIndex, and three tabs that open the contents, settings and theme views
 * by setting the caller's MutableState flags to true. Every colour is the theme's text colour at a
 * lower alpha, so the panel follows the active reading theme.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FormatSize
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ColumnScope.ReaderBottomPanel(
    uiState: State<ReaderUiState>,
    viewModel: ReaderViewModel,
    readerState: State<ReaderState>,
    showToc: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    showThemes: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(16.dp)) {
        // Progress is treated as a percentage, so dividing by 100f turns 42.7 into the 0.427
        // fraction the indicator expects. The label below shows 42% for the same value because
        // toInt truncates.
        LinearProgressIndicator(
            progress = { uiState.value.progress / 100f },
            modifier = Modifier.fillMaxWidth().height(4.dp),
            color = uiState.value.theme.textColor.copy(alpha = 0.6f),
            trackColor = uiState.value.theme.textColor.copy(alpha = 0.1f)
        )
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(uiState.value.bookTitle, color = uiState.value.theme.textColor.copy(alpha = 0.4f),
                style = MaterialTheme.typography.bodySmall)
            Text("${uiState.value.progress.toInt()}%", color = uiState.value.theme.textColor.copy(alpha = 0.4f),
                style = MaterialTheme.typography.bodySmall)
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Giving each button weight(1f) splits the row evenly between the two, with 12dp between
        // them.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The chapter count falls back to 0 unless the content is ReadyToRead, and that makes
            // canNext false for any index. With 5 chapters, index 4 gives canNext false and index
            // 0 gives canPrev false.
            val chapterCount = (readerState.value as? ReaderState.ReadyToRead)?.content?.chapters?.size ?: 0
            val canPrev = uiState.value.currentChapterIndex > 0
            val canNext = uiState.value.currentChapterIndex < chapterCount - 1
            // The click lambda checks the guard again and reads the index at click time, so a
            // click never sets an index past either end, even though the button also gets its
            // enabled flag.
            BottomActionButton(Icons.Outlined.KeyboardArrowUp, "上一章",
                { if (canPrev) viewModel.setChapterIndex(uiState.value.currentChapterIndex - 1) },
                canPrev, uiState.value.theme.isDark, Modifier.weight(1f))
            BottomActionButton(Icons.Outlined.KeyboardArrowDown, "下一章",
                { if (canNext) viewModel.setChapterIndex(uiState.value.currentChapterIndex + 1) },
                canNext, uiState.value.theme.isDark, Modifier.weight(1f))
        }
        Spacer(modifier = Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            // Each tab only sets its flag to true, and nothing here sets it back, so closing the
            // opened view is left to whoever reads these states.
            BottomTab(Icons.Outlined.MenuBook, "目录", { showToc.value = true }, uiState.value.theme.isDark)
            BottomTab(Icons.Outlined.FormatSize, "设置", { showSettings.value = true }, uiState.value.theme.isDark)
            BottomTab(Icons.Outlined.Palette, "主题", { showThemes.value = true }, uiState.value.theme.isDark)
        }
    }
}
