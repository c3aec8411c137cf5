package com.norbelix.reader.ui.screens.dictionary

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Back button shown as the top bar's navigation icon. */
internal class NavigationIconContent(
    private val onBack: () -> Unit,
    private val icon: @Composable () -> Unit,
) {
    @Composable
    fun Content() {
        // A click always calls onBack; icon supplies only the visuals.
        IconButton(onClick = onBack, content = icon)
    }
}
