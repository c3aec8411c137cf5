package com.norbelix.reader.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * 返回按钮图标按钮
 *
 * 位于 `ReadingPreferencesScreen` 中，点击时调用 [onBack]。
 */
class BackIconButton(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // The icon has no visible text, so screen readers announce only this content description.
        IconButton(
            onClick = onBack,
            content = {
                Icon(Icons.Default.ArrowBack, contentDescription = "返回")
            }
        )
    }
}
