package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.model.Book
import com.norbelix.reader.data.repository.SyncState

/**
 * 书籍列表为空且仍在同步（SyncState.Syncing 或 refreshing）时为 Loading，
 * 其余情况为 Success(list)。
 */
internal object UiStateCombiner {
    fun combine(
        list: List<Book>,
        state: SyncState,
        refreshing: Boolean,
    ): LibraryUiState {
        val syncInProgress = state == SyncState.Syncing || refreshing
        return when {
            // A non-empty list always wins, so cached books stay visible while a sync or refresh
            // is running.
            list.isNotEmpty() -> LibraryUiState.Success(list)
            syncInProgress -> LibraryUiState.Loading
            else -> LibraryUiState.Success(list)
        }
    }
}
