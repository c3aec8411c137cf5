package com.norbelix.reader.ui.screens.messages

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

private class LoadMoreCollector(
    private val viewModel: MessagesViewModel,
    private val uiState: State<MessagesUiState>
) : FlowCollector<Boolean> {
    // Requests the next page when signalled, unless there is nothing more or a load is already running.
    override suspend fun emit(value: Boolean) {
        // uiState is read on each emission, so a true arriving mid-load is dropped rather than
        // queued.
        if (value && uiState.value.hasMore && !uiState.value.isLoadingMore) {
            viewModel.loadMore()
        }
    }
}
