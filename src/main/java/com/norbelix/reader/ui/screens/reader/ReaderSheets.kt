/*
 * Bodies of the reader's three bottom sheets: settings, theme picker and table of contents. The
 * *SheetContent wrappers read values from ReaderUiState and bind callbacks to ReaderViewModel. The
 * *Content composables below take plain values and lambdas, hold no state of their own and redraw
 * only from what they are passed. All of them take text colours from LocalReaderColorScheme as
 * provided by the caller.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.LocalReaderColorScheme
import com.norbelix.reader.ui.theme.ReaderTheme

/**
 * Settings sheet body. It reads the current values from uiState and routes every change to the
 * matching view model setter. The sheet shows a change only after the view model updates
 * uiState, and it stays open after each change.
 */
@Composable
internal fun SettingsSheetContent(viewModel: ReaderViewModel, uiState: ReaderUiState) {
    // Setters are passed as method references, so each control's value reaches the view model
    // unchanged. For example, the slider's truncated Int goes straight to setFontSize.
    SettingsContent(
        fontSize = uiState.fontSize,
        fontId = uiState.fontId,
        lineHeight = uiState.lineHeight,
        volumeKeyEnabled = uiState.volumeKeyEnabled,
        pageTurnMode = uiState.pageTurnMode,
        onFontSizeChange = viewModel::setFontSize,
        onFontIdChange = viewModel::setFontId,
        onLineHeightChange = viewModel::setLineHeight,
        onVolumeKeyToggle = viewModel::setVolumeKeyEnabled,
        onPageTurnModeChange = viewModel::setPageTurnMode
    )
}

/**
 * Theme picker sheet body. Picking a theme applies it first and then dismisses, so a single pick
 * also closes the sheet.
 */
@Composable
internal fun ThemesSheetContent(viewModel: ReaderViewModel, uiState: ReaderUiState, onDismiss: () -> Unit) {
    // setTheme runs before onDismiss, so the theme change is issued even though the sheet closes
    // on the same click.
    ThemesContent(
        currentTheme = uiState.theme,
        onThemeChange = { theme ->
            viewModel.setTheme(theme)
            onDismiss()
        }
    )
}

/**
 * Contents sheet body. Clicking a chapter sets that index on the view model and then dismisses,
 * closing the sheet.
 */
@Composable
internal fun TocSheetContent(
    chapters: List<BookRepository.ChapterData>,
    viewModel: ReaderViewModel,
    uiState: ReaderUiState,
    onDismiss: () -> Unit,
) {
    // idx is the chapter's position in chapters, as produced by TocContent's withIndex, and it is
    // what setChapterIndex receives. The highlighted row comes from currentChapterIndex.
    TocContent(
        chapters = chapters,
        currentIndex = uiState.currentChapterIndex,
        onChapterClick = { idx ->
            viewModel.setChapterIndex(idx)
            onDismiss()
        }
    )
}

/** Font size, font, line height, page-turn mode and the volume-key switch. */
@Composable
internal fun SettingsContent(
    fontSize: Int,
    fontId: String,
    lineHeight: String,
    volumeKeyEnabled: Boolean,
    pageTurnMode: String,
    onFontSizeChange: (Int) -> Unit,
    onFontIdChange: (String) -> Unit,
    onLineHeightChange: (String) -> Unit,
    onVolumeKeyToggle: (Boolean) -> Unit,
    onPageTurnModeChange: (String) -> Unit,
) {
    // Read once per composition and reused for every label in this column.
    val colorScheme = LocalReaderColorScheme.current
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The label shows the Int passed in, so it changes only after the view model's new value
        // comes back through uiState.
        Text("字号 $fontSize", color = colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
        // A range of 12 to 32 with 19 intermediate steps gives 21 stops, one per integer size. The
        // slider snaps to the stops and toInt() truncates, so 17.0 becomes 17. onFontSizeChange
        // can fire many times during one drag.
        Slider(
            value = fontSize.toFloat(),
            onValueChange = { onFontSizeChange(it.toInt()) },
            valueRange = 12f..32f,
            steps = 19,
            modifier = Modifier.semantics { contentDescription = "字号" }
        )
        Text("字体", color = colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Selection is a string comparison with fontId. A fontId other than "serif" or "sans"
            // leaves both chips unselected, and a click sends the chip's own id.
            listOf("serif" to "衬线", "sans" to "无衬线").forEach { (id, label) ->
                FilterChip(selected = fontId == id, onClick = { onFontIdChange(id) }, label = { Text(label) })
            }
        }
        Text("行距", color = colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Same pattern for line height: the ids compact, normal and relaxed are sent as
            // strings, and any other lineHeight value selects no chip.
            listOf("compact" to "紧凑", "normal" to "标准", "relaxed" to "宽松").forEach { (id, label) ->
                FilterChip(selected = lineHeight == id, onClick = { onLineHeightChange(id) }, label = { Text(label) })
            }
        }
        Text("翻页方式", color = colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Modes are compared with the String pageTurnMode and passed to
            // onPageTurnModeChange(String), so PageTurnMode.HORIZONTAL and VERTICAL are values of
            // that same type.
            listOf(PageTurnMode.HORIZONTAL to "左右翻页", PageTurnMode.VERTICAL to "上下滚动").forEach { (mode, label) ->
                FilterChip(selected = pageTurnMode == mode, onClick = { onPageTurnModeChange(mode) }, label = { Text(label) })
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("音量键翻页", color = colorScheme.onBackground, style = MaterialTheme.typography.titleSmall)
            // The switch only reflects volumeKeyEnabled. Toggling it calls onVolumeKeyToggle, and
            // ReaderScreen pushes the resulting setting into the activity's paging flag.
            Switch(
                checked = volumeKeyEnabled,
                onCheckedChange = onVolumeKeyToggle,
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = AIPurple),
                modifier = Modifier.semantics { contentDescription = "音量键翻页" }
            )
        }
    }
}

/** One swatch per reader theme; the current one gets a purple ring. */
@Composable
internal fun ThemesContent(currentTheme: ReaderTheme, onThemeChange: (ReaderTheme) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        // One column per entry of ReaderTheme.all(), in that order. The whole column, swatch and
        // name, is the click target.
        ReaderTheme.all().forEach { theme ->
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.clickable { onThemeChange(theme) }
            ) {
                // Themes are compared with ==. The current one gets a 2 dp AIPurple ring and the
                // others a 1 dp light grey ring. The fill is the theme's own background colour.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .background(theme.backgroundColor, CircleShape)
                        .border(
                            width = if (theme == currentTheme) 2.dp else 1.dp,
                            color = if (theme == currentTheme) AIPurple else Color.LightGray,
                            shape = CircleShape
                        )
                )
                Text(theme.displayName, color = LocalReaderColorScheme.current.onBackground, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** Table of contents; each row is a [TocItemContent] keyed by its chapter index. */
@Composable
internal fun TocContent(
    chapters: List<BookRepository.ChapterData>,
    currentIndex: Int,
    onChapterClick: (Int) -> Unit,
) {
    // withIndex pairs each chapter with its position. That position is both the LazyColumn key and
    // the index sent to onChapterClick. An empty list shows just the heading.
    val items = chapters.withIndex().toList()
    // The row content is built once per composition from the full list, the click callback, the
    // current index and the colour scheme, then invoked for each row the list composes.
    val itemContent = TocItemContent(items, onChapterClick, currentIndex, LocalReaderColorScheme.current)
    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
        Text("目录", color = LocalReaderColorScheme.current.onBackground, style = MaterialTheme.typography.titleMedium)
        // Height is capped at 560 dp, so a longer table of contents scrolls inside the sheet.
        LazyColumn(modifier = Modifier.heightIn(max = 560.dp)) {
            // Keys are the positions 0 to n-1, unique by construction, so rows keep their identity
            // across recompositions.
            items(count = items.size, key = { index -> items[index].index }) { index ->
                itemContent(this, index)
            }
        }
    }
}
