/*
 * Draws a centred icon and message for an empty post feed. The type decides both the text and
 * whether an action button is offered.
 */
package com.norbelix.reader.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RssFeed
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 动态列表的空状态。关注列表为空时提供"去发现"按钮，点击调用 [onAction]。
 */
@Composable
fun EmptyState(
    type: EmptyStateType,
    onAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, so its size or alignment sits outside the 48dp
    // vertical padding.
    Column(
        modifier = modifier.padding(vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is decorative, so contentDescription is null and screen readers skip it.
        Icon(
            modifier = Modifier.size(64.dp),
            imageVector = Icons.Default.RssFeed,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Every type except DISCOVER gets the follow prompt text.
        Text(
            text = if (type == EmptyStateType.DISCOVER) "还没有动态" else "关注后可以看到TA们的动态",
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The button exists only for FOLLOWING, so for any other type onAction is never called.
        if (type == EmptyStateType.FOLLOWING) {
            TextButton(onClick = onAction) { Text("去发现") }
        }
    }
}
