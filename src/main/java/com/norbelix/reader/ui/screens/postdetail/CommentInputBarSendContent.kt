package com.norbelix.reader.ui.screens.postdetail

import android.net.Uri
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Values are fixed at construction, so the content reflects them only as of the moment this object
 * was built.
 */
internal class CommentInputBarSendContent(private val isPosting: Boolean, private val text: String, private val selectedImages: List<Uri>) {
    @Composable
    operator fun invoke() {
        // While posting, the spinner replaces the send icon.
        if (isPosting) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
        } else {
            val send = Icons.AutoMirrored.Filled.Send
            val description = "发送"
            // Dimmed while there is nothing to send
            val tint = if (text.isBlank() && selectedImages.isEmpty()) {
                // Whitespace-only text counts as empty unless an image is attached. Only the
                // colour changes here.
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
            } else {
                MaterialTheme.colorScheme.primary
            }
            Icon(send, description, null, tint)
        }
    }
}
