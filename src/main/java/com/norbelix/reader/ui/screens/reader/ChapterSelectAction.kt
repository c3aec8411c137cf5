/*
 * Binds a fixed chapter index to a callback, as a no-argument function.
 */
package com.norbelix.reader.ui.screens.reader

private class ChapterSelectAction(private val onChapterSelect: (Int) -> Unit, private val originalIndex: Int) : () -> Unit {
    override fun invoke() {
        onChapterSelect(originalIndex)
    }
}
