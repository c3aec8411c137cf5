package com.norbelix.reader.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.norbelix.reader.data.model.Post

internal class PostItemContent(
    private val items: List<Any?>,
    private val textColor: Color,
    private val secondaryTextColor: Color,
    private val isDark: Boolean,
    private val onPostClick: (String) -> Unit
) {
    @Composable
operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a Post. A null or any other type makes the cast throw
        // during composition.
        val item = items[index]
        PostItem(item as Post, textColor, secondaryTextColor, isDark, onPostClick)
    }
}
