/*
 * Draws a row of equal-width text tabs inside a rounded, padded track, with one tab per label in
 * items, and reports taps through onItemSelected with the tapped index. The composable keeps no
 * state of its own. A tap changes nothing on screen until the caller passes a new selectedIndex
 * back in.
 */
package com.norbelix.reader.ui.screens.reader.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.LocalReaderColorScheme

/** Segmented tabs of equal width; the selected one is filled purple. */
@Composable
fun SlidingTabSelector(
    items: List<String>,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit,
) {
    // Track and unselected-text colors come from the reader color scheme composition local, so
    // they follow whatever scheme is provided above this composable.
    val colors = LocalReaderColorScheme.current
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(colors.inputBackground).padding(4.dp)
    ) {
        // If selectedIndex matches no index, for example -1 or a value past the end, every tab
        // draws unselected. An empty items list leaves only the empty track.
        items.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            // weight(1f) splits the row evenly; three labels each get a third of the width inside
            // the 4dp track padding. clip comes before background and clickable, so both the fill
            // and the ripple keep the 8dp corners.
            Box(
                Modifier.weight(1f).clip(RoundedCornerShape(8.dp))
                    .background(if (selected) AIPurple else Color.Transparent)
                    .clickable { onItemSelected(index) }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(label, fontSize = 14.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    color = if (selected) Color.White else colors.secondaryText)
            }
        }
    }
}
