package com.norbelix.reader.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * List item that draws EmptyPostsContent with only the two text colours.
 */
internal class EmptyPostsItem(
    private val textColor: Color,
    private val secondaryTextColor: Color
) {
    @Composable
operator fun invoke(scope: LazyItemScope) {
        EmptyPostsContent(textColor, secondaryTextColor)
    }
}
