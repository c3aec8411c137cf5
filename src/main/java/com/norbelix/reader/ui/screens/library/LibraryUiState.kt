/*
 * Describes the library grid's two states: still loading, or a list of books to show.
 */
package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.model.Book

/**
 * 书库网格 UI 状态：书籍列表为空且仍在同步时为 Loading，其余为 Success。
 */
sealed interface LibraryUiState {
    data object Loading : LibraryUiState
    data class Success(val books: List<Book>) : LibraryUiState
}
