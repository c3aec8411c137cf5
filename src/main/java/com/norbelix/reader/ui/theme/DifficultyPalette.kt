/*
 * Groups background and text colors for three difficulty levels, easy through hard, for each
 * theme.
 */
package com.norbelix.reader.ui.theme

import androidx.compose.ui.graphics.Color

data class DifficultyPalette(
    val easyBackground: Color,
    val easyText: Color,
    val mediumBackground: Color,
    val mediumText: Color,
    val hardBackground: Color,
    val hardText: Color
)
