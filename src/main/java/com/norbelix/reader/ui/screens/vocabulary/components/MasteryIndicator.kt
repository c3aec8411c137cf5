/*
 * Draws a small bold tag for a mastery level: the Int goes through MasteryLevel.fromInt, whose
 * label is shown over a rounded background tinted with the level's colour at 15% alpha.
 */
package com.norbelix.reader.ui.screens.vocabulary.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norbelix.reader.data.model.MasteryLevel

/**
 * 掌握程度标签：MasteryLevel 的名称与颜色
 */
@Composable
fun MasteryIndicator(level: Int, modifier: Modifier = Modifier) {
    val mastery = MasteryLevel.fromInt(level)
    // The '#' is dropped before parsing base 16, and or-ing 0xFF000000 forces full opacity, so a
    // six-digit value such as 4CAF50 becomes 0xFF4CAF50.
    val color = Color(mastery.colorHex.removePrefix("#").toLong(16) or 0xFF000000)
    Text(
        text = mastery.label,
        modifier = modifier
            .background(color.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 1.dp),
        color = color,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}
