/*
 * Shows a Material 3 alert with an error icon, fixed title and the given message. Tapping outside
 * and pressing confirm both call onDismiss, so the caller controls closing.
 */
package com.norbelix.reader.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * 网络错误对话框
 */
@Composable
fun NetworkErrorDialog(
    message: String,
    onDismiss: () -> Unit
) {
    // A blank or whitespace-only message becomes a generic retry hint, so the body never shows
    // empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = {
            Icon(
                imageVector = Icons.Default.Error,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error
            )
        },
        title = {
            Text(text = "网络错误")
        },
        text = {
            Text(
                text = message.ifBlank { "网络错误，请稍后重试" },
                color = MaterialTheme.colorScheme.onSurface
            )
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // This is the only button, and it just dismisses; no retry action is offered.
                Text("确定")
            }
        }
    )
}
