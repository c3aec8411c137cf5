/*
 * Turns each ReaderPageItem from a flow into reader state. A page from a chapter other than
 * latestChapterIndex updates syncChapter and syncPage and notifies the view model. A page from the
 * same chapter moves syncPage, and moves the view model's page only after user interaction. A
 * loading placeholder reports its chapter index.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * 上下滚动页事件收集器。
 */
internal class ReaderPageCollector(
    private val viewModel: ReaderViewModel,
    private val latestChapterIndex: State<Int>,
    private val syncChapter: MutableIntState,
    private val syncPage: MutableIntState,
    private val hasUserInteracted: MutableState<Boolean>
) : FlowCollector<ReaderPageItem?> {
    override suspend fun emit(item: ReaderPageItem?) {
        // Every item is dropped while verticalAlignPending is true, so no sync state or view model
        // call changes until the flag clears.
        if (viewModel.verticalAlignPending.value) return
        when (item) {
            is ReaderPageItem.Page -> {
                if (item.chapterIndex != latestChapterIndex.value) {
                    syncChapter.intValue = item.chapterIndex
                    syncPage.intValue = item.pageIndex
                    viewModel.onVerticalCenterChanged(item.chapterIndex, item.pageIndex)
                } else {
                    syncPage.intValue = item.pageIndex
                    if (hasUserInteracted.value) {
                        viewModel.setCurrentPage(item.pageIndex)
                    }
                }
            }
            is ReaderPageItem.LoadingPrev,
            is ReaderPageItem.LoadingNext -> {
                // The branch matches only LoadingPrev or LoadingNext, so one of the two casts
                // succeeds; for example, LoadingNext for chapter 4 reports 4.
                viewModel.onVerticalPlaceholderVisible((item as? ReaderPageItem.LoadingPrev)?.chapterIndex ?: (item as ReaderPageItem.LoadingNext).chapterIndex)
            }
            null -> {}
        }
    }
}
