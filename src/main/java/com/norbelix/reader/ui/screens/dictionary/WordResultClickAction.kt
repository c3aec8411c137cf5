package com.norbelix.reader.ui.screens.dictionary

import com.norbelix.reader.data.model.WordSearchResult

/**
 * Click handler that passes only the result's word, not the result.
 */
internal class WordResultClickAction(
    private val onWordClick: (String) -> Unit,
    private val result: WordSearchResult,
) : () -> Unit {
    override fun invoke() {
        onWordClick(result.word)
    }
}
