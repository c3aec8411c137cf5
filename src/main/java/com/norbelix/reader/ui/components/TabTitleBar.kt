/*
 * Lays out a tab page's header row. It has a title that takes all spare width, then the caller's
 * action slot, then a mail button whose badge shows the unread count. The caller provides the
 * count and the click handler, and the bar keeps no state of its own.
 */
package com.norbelix.reader.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * 书库与书友页的标题行：标题、该页自己的 [actions]，以及带未读角标的消息按钮。
 */
@Composable
internal fun TabTitleBar(
    title: String,
    unreadCount: Int,
    onMessagesClick: () -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    // The end padding is smaller than the start padding, so the trailing icon button sits closer
    // to the edge than the title does.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 8.dp, top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) makes the title take the leftover width and pushes the actions and mail
        // button to the end. Because no line limit is set, a long title wraps instead of
        // displacing them.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        // Actions are composed in the Row's scope between the title and the mail button, so they
        // can use RowScope modifiers such as weight.
        actions()
        IconButton(onClick = onMessagesClick) {
            // The badge shows only while there are unread messages.
            BadgedBox(
                badge = {
                    if (unreadCount > 0) {
                        // Counts above 99 collapse to 99+, so 150 shows as 99+ while 99 shows as
                        // 99. A count of zero or below gets no badge at all.
                        Badge { Text(if (unreadCount > 99) "99+" else "$unreadCount") }
                    }
                },
            ) {
                // The icon describes itself as 消息, and the badge number is not part of that
                // description.
                Icon(
                    imageVector = Icons.Outlined.Mail,
                    contentDescription = "消息",
                    tint = MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}
