/*
 * Renders the single reading-theme row, subtitled with example themes, and forwards its click to
 * onThemeClick.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.runtime.Composable

@Composable
internal fun ThemeItemSection(onThemeClick: () -> Unit) {
    SettingsItem(Icons.Outlined.Palette, "阅读主题", "杏仁黄、深海蓝等", onThemeClick)
}
