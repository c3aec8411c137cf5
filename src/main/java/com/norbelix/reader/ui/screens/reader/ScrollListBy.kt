/*
 * Animates lazyListState forward by scrollAmount pixels; a negative amount scrolls toward the
 * start.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollListBy(lazyListState: LazyListState, scrollAmount: Float) {
    lazyListState.animateScrollBy(scrollAmount)
}
