/*
 * Performs the same animated pager scroll to targetPage as scrollPagerToPage, suspending until it
 * ends.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollPagerToPageAgain(pagerState: PagerState, targetPage: Int) {
    pagerState.animateScrollToPage(targetPage)
}
