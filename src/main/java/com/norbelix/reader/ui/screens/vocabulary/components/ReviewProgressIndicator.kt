/*
 * Shows review progress in two ways: a centred "current / total" text counter, and a row of at
 * most ten small rounded bars coloured by position. Both read only the caller's current and total
 * and keep no state.
 */
package com.norbelix.reader.ui.screens.vocabulary.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.norbelix.reader.ui.theme.AIPurple

@Composable
fun ReviewProgressIndicator(current: Int, total: Int, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Prints the raw values with no clamping, so current 3 and total 10 reads "3 / 10".
        Text("$current / $total", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun ReviewProgressBars(current: Int, total: Int, modifier: Modifier = Modifier) {
    // Bars stop at ten and don't scale to total: with total 25 and current 12, every bar is below
    // 12 and all ten draw solid. A total of zero or less draws nothing.
    val displayCount = minOf(total, 10)
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
        repeat(displayCount) { index ->
            val color = when { index < current -> AIPurple; index == current -> AIPurple.copy(alpha = 0.5f); else -> Color.Gray.copy(alpha = 0.3f) }
            Box(modifier = Modifier.width(8.dp).height(4.dp)) {
                // The corner radius is converted from dp to pixels with the draw scope's density.
                Canvas(modifier = Modifier.matchParentSize()) { drawRoundRect(color, cornerRadius = CornerRadius(2.dp.toPx())) }
            }
        }
    }
}
