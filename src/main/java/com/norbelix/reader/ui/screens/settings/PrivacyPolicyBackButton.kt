package com.norbelix.reader.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// 返回按钮
internal class PrivacyPolicyBackButton(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // The arrow flips in right-to-left layouts, and "返回" labels it for screen readers.
        androidx.compose.material3.IconButton(
            onClick = onBack,
            enabled = true,
            content = {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
        )
    }
}
