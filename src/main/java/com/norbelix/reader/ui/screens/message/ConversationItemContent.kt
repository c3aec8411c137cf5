package com.norbelix.reader.ui.screens.message

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.norbelix.reader.data.model.PrivateMessage

class ConversationItemContent(
    private val items: List<PrivateMessage>,
    private val textColor: Color,
    private val isDark: Boolean,
    private val uiStateDelegate: State<ConversationScreenUiState>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val msg = items[index]
        // Reading the State here, not at construction, makes each item recompose when
        // currentUserId changes.
        val uiState = uiStateDelegate.value
        // Only messages whose sender is the current user count as mine.
        val isMine = msg.senderId == uiState.currentUserId
        MessageBubble(message = msg, isMine = isMine, textColor = textColor, isDark = isDark)
    }
}
