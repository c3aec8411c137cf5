/*
 * Describes one settings tab's blocked-topic list: still loading, loaded with items, or failed
 * with a message.
 */
package com.norbelix.reader.ui.screens.settings

import com.norbelix.reader.data.model.TopicBlockItemModel

sealed class TopicBlockUiState {
    data object Loading : TopicBlockUiState()
    data class Success(val topics: List<TopicBlockItemModel>) : TopicBlockUiState()
    data class Error(val message: String) : TopicBlockUiState()
}
