/*
 * Adds one ReviewCard per post to a lazy list. Each card's click lambda is remembered per callback
 * and post, and passes that post's id to onPostClick.
 */
package com.norbelix.reader.ui.screens.reviews

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import com.norbelix.reader.data.model.Post

internal fun LazyListScope.reviewItems(
    reviews: List<Post>,
    onPostClick: (Long) -> Unit
) {
    items(reviews) { post ->
        val onClick = remember(onPostClick, post) { { onPostClick(post.id) } }
        ReviewCard(post, onClick)
    }
}
