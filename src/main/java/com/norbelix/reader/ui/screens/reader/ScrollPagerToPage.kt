/*
 * Suspends while pagerState animates to targetPage until the scroll ends.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollPagerToPage(pagerState: PagerState, targetPage: Int) {
    pagerState.animateScrollToPage(targetPage)
}
