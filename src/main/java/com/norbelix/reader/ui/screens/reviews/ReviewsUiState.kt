/*
 * Models the reviews screen as one of three states: loading, a loaded list of posts, or an error
 * carrying a message.
 */
package com.norbelix.reader.ui.screens.reviews

import com.norbelix.reader.data.model.Post

sealed class ReviewsUiState {

    data object Loading : ReviewsUiState()

    data class Success(
        val reviews: List<Post>
    ) : ReviewsUiState()

    data class Error(
        val message: String
    ) : ReviewsUiState()
}
