/*
 * Screen states for a book's review list: loading, an error carrying a message, or success holding
 * the loaded reviews plus paging flags.
 */
package com.norbelix.reader.ui.screens.bookreviews

import com.norbelix.reader.data.model.Post

sealed class BookReviewsUiState {
    data object Loading : BookReviewsUiState()
    data class Error(val message: String) : BookReviewsUiState()
    data class Success(
        val reviews: List<Post> = emptyList(),
        val hasMore: Boolean = true,
        val isLoadingMore: Boolean = false
    ) : BookReviewsUiState()
}
