/*
 * The bookshelf screen's three states: loading, a loaded list of books, or an error message.
 */
package com.norbelix.reader.ui.screens.bookshelf

import com.norbelix.reader.data.model.UserBook

sealed class BookshelfUiState {
    data object Loading : BookshelfUiState()
    data class Success(val books: List<UserBook>) : BookshelfUiState()
    data class Error(val message: String) : BookshelfUiState()
}
