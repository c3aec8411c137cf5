package com.norbelix.reader.ui.screens.dictionary

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Trailing icon of the search field that clears a non-empty query. */
internal class ClearQueryIconContent(
    private val viewModel: WordSearchViewModel,
    private val searchQuery: MutableState<String>,
    private val icon: @Composable () -> Unit,
) {
    @Composable
    fun Content() {
        if (searchQuery.value.length > 0) {
            // The handler is rebuilt only when viewModel changes.
            val onClick = remember(viewModel) { { clearQueryAndSuggestions(viewModel, searchQuery) } }
            IconButton(onClick = onClick, content = icon)
        }
    }

    /**
     * Empties the query first, then clears the view model's suggestions, so both reset together.
     */
    private fun clearQueryAndSuggestions(viewModel: WordSearchViewModel, searchQuery: MutableState<String>) {
        searchQuery.value = ""
        viewModel.clearSuggestions()
    }
}
