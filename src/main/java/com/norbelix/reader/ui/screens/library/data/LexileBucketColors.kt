/*
 * Holds the background, border, text and accent colors for one bucket palette.
 */
package com.norbelix.reader.ui.screens.library.data

import androidx.compose.ui.graphics.Color

data class LexileBucketColors(
    val background: Color,
    val border: Color,
    val text: Color,
    val accent: Color,
)
