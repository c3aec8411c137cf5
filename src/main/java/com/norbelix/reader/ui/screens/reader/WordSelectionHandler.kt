package com.norbelix.reader.ui.screens.reader

import androidx.compose.ui.geometry.Offset

internal class WordSelectionHandler(
    private val onWordSelected: (String, Offset, Int, Int, Int, Int, Int, Int, Float) -> Unit,
    private val item: ReaderPageItem
) : (String, Offset, Int, Int, Int, Int, Float) -> Unit {
    // Forwards the selection together with the chapter and page of the item it came from
    override fun invoke(text: String, position: Offset, charIndex: Int, globalStart: Int, globalEnd: Int, lineIndex: Int, fontSize: Float) {
        // The cast throws if item is not a Page, so this handler suits only Page items.
        val page = item as ReaderPageItem.Page
        onWordSelected(text, position, page.chapterIndex, page.pageIndex, charIndex, globalStart, globalEnd, lineIndex, fontSize)
    }
}
