/*
 * Animates lazyListState backward by negating scrollAmount; for example, 120f scrolls 120 pixels
 * toward the start.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollListBackBy(lazyListState: LazyListState, scrollAmount: Float) {
    lazyListState.animateScrollBy(-scrollAmount)
}
