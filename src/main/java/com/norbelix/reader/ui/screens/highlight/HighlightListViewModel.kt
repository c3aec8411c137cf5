/*
 * Loads a user's highlights that have no deletedAt value, either for one book or across all books,
 * and exposes them as a StateFlow of HighlightListUiState. The init block reads the bookId
 * argument once, stores it in state and then calls load. delete finds the row by clientUuid,
 * soft-deletes it through the repository and then calls load again. Both load and delete read the
 * user id from preferences and stop when it is missing or not positive.
 */
package com.norbelix.reader.ui.screens.highlight

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.HighlightRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class HighlightListViewModel
    @Inject
    constructor(
        savedStateHandle: SavedStateHandle,
        private val highlightRepository: HighlightRepository,
        private val preferencesDataStore: PreferencesDataStore,
    ) : ViewModel() {
        private val _uiState = MutableStateFlow(HighlightListUiState())
        val uiState: StateFlow<HighlightListUiState> = _uiState.asStateFlow()

        init {
            // A missing or non-numeric bookId argument becomes null, and load treats null as the
            // all-highlights view.
            val bookId = savedStateHandle.get<String>("bookId")?.toLongOrNull()
            _uiState.value = _uiState.value.copy(bookId = bookId)
            load()
        }

        fun load() {
            // State is captured before the coroutine starts, and the loading flag is set on that
            // snapshot, so any change made in between is overwritten.
            val state = _uiState.value
            val bookId = state.bookId
            viewModelScope.launch {
                _uiState.value = state.copy(isLoading = true)
                // A null or non-numeric user id falls back to 0, and the check below treats 0 as
                // no user, giving an empty list.
                val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: 0L
                if (userId <= 0L) {
                    _uiState.value = _uiState.value.copy(isLoading = false, highlights = emptyList())
                    return@launch
                }
                if (bookId == null) {
                    val all = highlightRepository.getAllForUser(userId).filter { it.deletedAt == null }
                    _uiState.value = _uiState.value.copy(isLoading = false, highlights = all)
                    return@launch
                }
                // As in the all-books branch, rows with a non-null deletedAt are dropped here.
                val list = highlightRepository.getAllByBook(userId, bookId).filter { it.deletedAt == null }
                _uiState.value = _uiState.value.copy(isLoading = false, highlights = list)
            }
        }

        fun delete(clientUuid: String) {
            // The listed row gives the book and cloud ids, so the all-highlights view can delete
            // too and the delete reaches the server when the book has a cloud id.
            val highlight = _uiState.value.highlights.firstOrNull { it.clientUuid == clientUuid } ?: return
            viewModelScope.launch {
                val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: 0L
                if (userId <= 0L) return@launch
                highlightRepository.softDelete(userId, highlight.bookId, clientUuid, cloudBookId = highlight.cloudBookId)
                // Reload so the soft-deleted entry drops out of the list.
                load()
            }
        }
    }
