package com.norbelix.reader.ui.screens.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.norbelix.reader.data.model.NotificationItem

private class NotificationItemContent(
    private val items: List<NotificationItem>,
    private val onNavigateToPost: (Long) -> Unit,
    private val onNavigateToUser: (Long) -> Unit,
    private val onNavigateToConversation: (Long) -> Unit,
    private val viewModel: MessagesViewModel
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun LazyItemScope.invoke(index: Int) {
        // Looked up by index, so items must be the same list the lazy layout counts.
        val item = items[index]
        // Both lambdas capture this row's item, so taps act on the notification shown.
        val onClick = {
            handleNotificationClick(item, onNavigateToPost, onNavigateToUser, onNavigateToConversation)
        }
        val onMarkRead = { viewModel.markAsRead(item.id) }
        NotificationCard(item, onClick, onMarkRead)
    }
}
