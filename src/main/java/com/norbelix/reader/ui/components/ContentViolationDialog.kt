/*
 * Shows a warning dialog for content that failed a check, with a Chinese message chosen by
 * violation category. The dialog passes its category and message through
 * contentViolationLocalizedMessage and caches the result until either input changes. The confirm
 * button only calls onDismiss. A second button for the community rules appears only when a
 * guidelines callback is supplied.
 */
package com.norbelix.reader.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun ContentViolationDialog(
    message: String,
    onDismiss: () -> Unit,
    category: String? = null,
    onViewGuidelines: (() -> Unit)? = null
) {
    // The text is recomputed only when category or message changes, so other recompositions reuse
    // the cached string.
    val displayMessage = remember(category, message) {
        contentViolationLocalizedMessage(category, message)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = {
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error
            )
        },
        title = {
            Text(
                text = "内容检测不通过",
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                ),
                color = MaterialTheme.colorScheme.onSurface
            )
        },
        text = {
            Text(
                text = displayMessage,
                color = MaterialTheme.colorScheme.onSurface
            )
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // Confirm calls the same onDismiss as tapping outside the dialog, so both close it
                // the same way.
                Text(
                    text = "修改",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    ),
                    color = MaterialTheme.colorScheme.primary
                )
            }
        },
        dismissButton = onViewGuidelines?.let { callback ->
            {
                // When onViewGuidelines is null, the let yields null and AlertDialog shows no
                // dismiss button at all.
                TextButton(onClick = callback) {
                    Text(
                        text = "社区规约",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.secondary
                    )
                }
            }
        }
    )
}

/**
 * Maps a known category key to a fixed message, ignoring the fallback. For example, "ad" always
 * returns the advertising text.
 */
fun contentViolationLocalizedMessage(category: String?, fallback: String): String {
    // A null or unknown category returns the fallback, or the same generic text as "other" when
    // the fallback is blank or whitespace.
    return when (category) {
        "porn" -> "内容包含色情信息，请修改后重试"
        "ad" -> "内容包含广告信息，请修改后重试"
        "politics" -> "内容包含敏感政治信息，请修改后重试"
        "harassment" -> "内容包含谩骂攻击，请修改后重试"
        "other" -> "内容包含违规信息，请修改后重试"
        else -> fallback.ifBlank { "内容包含违规信息，请修改后重试" }
    }
}
