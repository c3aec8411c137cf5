package com.norbelix.reader.ui.screens.messages

import com.norbelix.reader.data.model.NotificationItem

/**
 * 消息 UI 状态
 */
data class MessagesUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val notifications: List<NotificationItem> = emptyList(),
    val selectedTab: Int = 0,
    val hasMore: Boolean = false,
    val nextCursor: String? = null,
    val error: String? = null,
    val snackbarMessage: String? = null
)
