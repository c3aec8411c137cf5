/*
 * A blacklist screen is either loading, listing blocked users, or showing an error message.
 */
package com.norbelix.reader.ui.screens.settings

import com.norbelix.reader.data.model.BlockedUser

/**
 * 黑名单 UI 状态
 */
sealed class BlacklistUiState {
    data object Loading : BlacklistUiState()
    data class Success(val users: List<BlockedUser>) : BlacklistUiState()
    data class Error(val message: String) : BlacklistUiState()
}
