package com.norbelix.reader.ui.screens.message

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SendButtonContent(
    private val isSending: Boolean
) {
    @Composable
    fun invoke() {
        // While sending, a 24dp spinner takes the icon's place, matching the default icon size so
        // the button keeps its size.
        if (isSending) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            // Screen readers announce the content description.
            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送", tint = Color.White)
        }
    }
}
