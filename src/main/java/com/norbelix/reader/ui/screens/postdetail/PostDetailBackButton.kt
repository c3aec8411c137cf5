package com.norbelix.reader.ui.screens.postdetail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class PostDetailBackButton(
    private val onBackClick: (() -> Unit)
) {
    @Composable
    operator fun invoke() {
        // The auto-mirrored arrow flips in right-to-left layouts, and "Back" labels the button for
        // screen readers.
        IconButton(
            onClick = onBackClick,
            content = {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back"
                )
            }
        )
    }
}
