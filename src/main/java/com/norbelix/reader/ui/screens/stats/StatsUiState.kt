/*
 * Represents the stats screen as loading, holding loaded user stats, or showing an error message.
 */
package com.norbelix.reader.ui.screens.stats

import com.norbelix.reader.data.model.UserStats

sealed class StatsUiState {
    data object Loading : StatsUiState()
    data class Success(val stats: UserStats) : StatsUiState()
    data class Error(val message: String) : StatsUiState()
}
