package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.norbelix.reader.data.repository.BookRepository

/**
 * Contents sheet body. The chapter list is fixed for this instance by the constructor, while the
 * highlighted index is read from uiState on each composition.
 */
internal class ReaderTocSheetContent(
    private val chapters: List<BookRepository.ChapterData>,
    private val viewModel: ReaderViewModel,
    private val uiState: State<ReaderUiState>,
    private val showToc: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        p1: ColumnScope,
        p2: Composer,
        p3: Int
    ) {
        if ((p3 and 0x11 != 16) || !p2.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(303895456, p3, -1, "com.norbelix.reader.ui.screens.reader.ReaderScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ReaderScreen.kt:781)")
            }
            // Clicking a chapter sets that index on the view model and then clears showToc,
            // closing the sheet.
            TocContent(
                chapters = chapters,
                currentIndex = uiState.value.currentChapterIndex,
                onChapterClick = { idx ->
                    viewModel.setChapterIndex(idx)
                    showToc.value = false
                }
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p2.skipToGroupEnd()
        }
    }
}
