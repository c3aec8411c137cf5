package com.norbelix.reader.ui.screens.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.norbelix.reader.data.model.UserBook
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
internal class ComposeScreenBookSheet(
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val booksState: State<List<UserBook>>,
    private val selectedBook: MutableState<UserBook?>,
    private val showBookPicker: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Reading the state here makes a new books list recompose the picker.
        val books = booksState.value
        BookPickerContent(
            books = books,
            onBookSelected = { book ->
                selectedBook.value = book
                scope.launch {
                    sheetState.hide()
                    showBookPicker.value = false
                }
            },
            onDismiss = {
                scope.launch {
                    // Dismissal closes the sheet the same way but leaves selectedBook unchanged.
                    sheetState.hide()
                    showBookPicker.value = false
                }
            },
        )
    }
}
