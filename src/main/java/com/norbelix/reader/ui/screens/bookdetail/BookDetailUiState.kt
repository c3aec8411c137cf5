/*
 * Holds the book detail screen's state as one immutable value: loading and error, the book, shelf
 * status and add progress, reviews with their total, and my reading seconds.
 */
package com.norbelix.reader.ui.screens.bookdetail

import com.norbelix.reader.data.model.Book2
import com.norbelix.reader.data.model.Post

data class BookDetailUiState(
    val isLoading: Boolean = true,
    val book: Book2? = null,
    val isOnShelf: Boolean = false,
    val isAddingToShelf: Boolean = false,
    val addToShelfSuccess: Boolean = false,
    val reviews: List<Post> = emptyList(),
    val reviewsTotal: Int = 0,
    val myReadingSeconds: Int = 0,
    val error: String? = null
)
