package com.norbelix.reader.ui.screens.messages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class BackNavigationIcon(
    private val onBack: () -> Unit
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Clicks go straight to onBack; the auto-mirrored arrow flips direction in right-to-left
        // layouts.
        IconButton(onClick = onBack, content = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        })
    }
}
