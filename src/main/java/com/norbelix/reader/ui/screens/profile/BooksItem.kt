package com.norbelix.reader.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * List item that hands the view model itself to BooksContent, not values taken from it.
 */
internal class BooksItem(
    private val viewModel: UserHomeViewModel,
    private val onBookClick: (String) -> Unit,
    private val textColor: Color,
    private val secondaryTextColor: Color,
    private val isDark: Boolean
) {
    @Composable
operator fun invoke(scope: LazyItemScope) {
        BooksContent(
            viewModel = viewModel,
            onBookClick = onBookClick,
            textColor = textColor,
            secondaryTextColor = secondaryTextColor,
            isDark = isDark
        )
    }
}
