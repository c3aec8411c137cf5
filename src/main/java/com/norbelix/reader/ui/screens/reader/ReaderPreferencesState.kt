/*
 * Immutable bundle of reader display and input settings, each with a default; font, line height
 * and page-turn mode are plain strings.
 */
package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.ui.theme.ReaderTheme

data class ReaderPreferencesState(
    val fontSize: Int = 18,
    val fontId: String = "serif",
    val theme: ReaderTheme = ReaderTheme.Beige,
    val volumeKeyEnabled: Boolean = true,
    val lineHeight: String = "relaxed",
    val pageTurnMode: String = "horizontal",
)
