package com.norbelix.reader.ui.screens.reader

// Both values are ignored; each combined emission only serves as a trigger.
suspend fun activateVerticalWindowState(
    chapterLoadStates: Map<Int, ChapterLoadState>,
    state: ReaderState,
) {
}
