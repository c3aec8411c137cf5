package com.norbelix.reader.ui.screens.reader

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Bottom control card: a progress slider beside the chapter title, then buttons that open the
 * contents, themes and settings sheets by setting their flags.
 */
internal class ReaderScreenCardContent(
    private val uiState: State<ReaderUiState>,
    private val viewModel: ReaderViewModel,
    private val readerState: State<ReaderState>,
    private val showToc: MutableState<Boolean>,
    private val showSettings: MutableState<Boolean>,
    private val showThemes: MutableState<Boolean>
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override fun invoke(
        p1: AnimatedVisibilityScope,
        p2: Composer,
        p3: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(-336450077, p3, -1, "com.norbelix.reader.ui.screens.reader.ReaderScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ReaderScreen.kt:634)")
        }
        // Only the top corners are rounded, so the card sits flush with the bottom edge. The
        // background is 95% of the theme colour.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(
                topStart = 24.dp, topEnd = 24.dp, bottomEnd = 0.dp, bottomStart = 0.dp
            ),
            colors = CardDefaults.cardColors(
                containerColor = uiState.value.theme.backgroundColor.copy(
                    alpha = 0.95f
                )
            )
        ) {
            // navigationBarsPadding keeps the buttons above the system navigation bar.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // Slider + chapter info
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The slider shows overallProgress but seeks by chapter. The fraction is
                    // scaled by the chapter count and truncated: 0.35 with 10 chapters seeks to 3.
                    // With no chapters every position gives 0. seekTo is called on each value
                    // change while dragging, not only on release.
                    Slider(
                        value = readerState.value.overallProgress,
                        onValueChange = { frac ->
                            viewModel.seekTo((frac * viewModel.chapters.value.size).toInt().coerceAtLeast(0))
                        },
                        modifier = Modifier.weight(1f),
                        colors = SliderDefaults.colors(
                            thumbColor = MaterialTheme.colorScheme.primary,
                            activeTrackColor = MaterialTheme.colorScheme.primary
                        )
                    )
                    // The title is capped at 120dp and one ellipsized line, so a long chapter
                    // title cannot squeeze the slider, which takes the remaining width.
                    Text(
                        text = uiState.value.chapterTitle,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = uiState.value.theme.textColor.copy(alpha = 0.6f),
                        modifier = Modifier.widthIn(max = 120.dp)
                    )
                }

                Spacer(Modifier.height(16.dp))

                // Bottom nav row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // Each button only sets its own flag to true. It does not clear the others;
                    // closing is left to the sheets.
                    NavBtn(Icons.Default.MenuBook, "目录") { showToc.value = true }
                    NavBtn(Icons.Default.Palette, "主题") { showThemes.value = true }
                    NavBtn(Icons.Default.Settings, "设置") { showSettings.value = true }
                }
            }
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
