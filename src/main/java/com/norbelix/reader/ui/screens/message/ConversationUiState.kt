/*
 * Immutable state for one private-message conversation screen, covering loading, messages, both
 * user ids, sending, errors, snackbar text and blocking.
 */
package com.norbelix.reader.ui.screens.message

import com.norbelix.reader.data.model.PrivateMessage

/**
 * Defaults describe the state before anything has loaded: isLoading is true, no messages, zero
 * ids.
 */
data class ConversationUiState(
    val isLoading: Boolean = true,
    val messages: List<PrivateMessage> = emptyList(),
    val otherUserId: Long = 0L,
    val otherUserName: String = "",
    val currentUserId: Long = 0L,
    val error: String? = null,
    val snackbarMessage: String? = null,
    val isSending: Boolean = false,
    val isBlocked: Boolean = false,
    val iBlockedThem: Boolean = false
)
