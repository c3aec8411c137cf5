package com.norbelix.reader.ui.screens.dictionary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.norbelix.reader.data.local.entity.SearchHistoryEntity

/** Top bar actions: offers clearing the history while there is history and no query. */
internal class ActionsContent(
    private val historyItems: State<List<SearchHistoryEntity>>,
    private val searchQuery: MutableState<String>,
    private val showClearDialog: MutableState<Boolean>,
    private val icon: @Composable () -> Unit,
) {
    @Composable
    fun RowScope.Content() {
        // Hidden as soon as any query text exists, so clearing history is offered only while the
        // query is empty.
        if (historyItems.value.isNotEmpty() && searchQuery.value.length == 0) {
            // Remembered so recompositions reuse one handler; it only raises the dialog flag.
            val onClick = remember { { showClearDialog.value = true } }
            IconButton(onClick = onClick, content = icon)
        }
    }
}
