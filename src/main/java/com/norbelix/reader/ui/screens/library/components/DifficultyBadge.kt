/*
 * Shows a DifficultyLevel either as a dark translucent pill with a coloured dot and optional text,
 * or as a plain themed text line. Neither composable keeps state; each recomposition draws
 * straight from the level's label, cefr and dotColor.
 */
package com.norbelix.reader.ui.screens.library.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.ui.screens.bookdetail.DifficultyLevel

@Composable
fun DifficultyBadge(
    level: DifficultyLevel?,
    modifier: Modifier = Modifier,
    showLabel: Boolean = true,
    showCefr: Boolean = false
) {
    // A null level draws nothing, not even the dot.
    if (level == null) return

    // The caller's modifier is applied before the clip, background and inner padding of the pill.
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.7f))
            .padding(horizontal = 6.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 难度颜色圆点
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(level.dotColor)
        )

        // 文字标签
        if (showLabel || showCefr) {
            // With both flags false the text is skipped, leaving only the dot without the 4dp gap.
            Text(
                text = buildString {
                    if (showLabel) append(level.label)
                    // The space is added only when both parts show, so one part alone has no stray
                    // separator.
                    if (showLabel && showCefr) append(" ")
                    if (showCefr) append(level.cefr)
                },
                modifier = Modifier.padding(start = 4.dp),
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * 简单的文字标签版本
 */
@Composable
fun DifficultyLabel(
    level: DifficultyLevel,
    modifier: Modifier = Modifier
) {
    // Unlike the badge, this always shows both label and cefr and needs a non-null level.
    Text(
        text = "${level.label} ${level.cefr}",
        modifier = modifier
            .wrapContentSize()
            .padding(PaddingValues(horizontal = 4.dp)),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium
    )
}
