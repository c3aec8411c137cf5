/*
 * Draws one selectable pill for the difficulty filter bar: a rounded surface whose fill, border
 * and label colour all switch on the selected flag, with an optional coloured dot before the
 * label. The chip holds no state of its own, so the caller decides which chip is selected, and
 * taps go straight to onClick.
 */
package com.norbelix.reader.ui.screens.library.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.ui.theme.tabIndicator

/**
 * 难度栏 chip：可选彩色圆点 + 标签；选中时以强调色描边。
 */
@Composable
fun DifficultyChip(
    label: String,
    dotColor: Color?,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One accent colour drives all three selected cues: a 12% tint of it as the fill, and the full
    // colour as the border and as the label text.
    val accent = tabIndicator()
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = if (selected) accent.copy(alpha = 0.12f) else Color.Transparent,
        border = BorderStroke(1.dp, if (selected) accent else MaterialTheme.colorScheme.outlineVariant),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The "全部" chip has no dot.
            if (dotColor != null) {
                // The dot is an 8 dp box clipped to a circle and filled with the given colour.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(dotColor),
                )
            }
            // The 6 dp gap exists only beside a dot, so a dotless chip keeps its label flush with
            // the inner padding; maxLines = 1 keeps every chip one line high in the bar.
            Text(
                text = label,
                modifier = Modifier.padding(start = if (dotColor != null) 6.dp else 0.dp),
                color = if (selected) accent else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                fontSize = 12.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
            )
        }
    }
}
