package com.norbelix.reader.ui.screens.dictionary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.norbelix.reader.data.model.WordSearchResult

internal class WordItemContent(
    private val items: List<WordSearchResult>,
    private val onWordClick: (String) -> Unit,
    private val searchQuery: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val result = items.get(index)
        // Reading the query here recomposes each card whenever the search text changes.
        val query = searchQuery.value
        // Recreated only when the callback or result changes.
        val onClick = remember(onWordClick, result) { WordResultClickAction(onWordClick, result) }
        WordResultCard(result, query, onClick)
    }
}
