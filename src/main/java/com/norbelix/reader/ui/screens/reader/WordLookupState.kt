/*
 * Sealed states for a word lookup, so an exhaustive when must cover hidden, loading, not found,
 * success and error.
 */
package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.model.WordDetail

sealed class WordLookupState {
    data object Hidden : WordLookupState()

    data object Loading : WordLookupState()

    data object NotFound : WordLookupState()

    /**
     * Both sources are nullable, so a success may hold either one alone.
     */
    data class Success(
        val word: String,
        val localData: WordDetail?,
        val remoteData: WordDetail?,
    ) : WordLookupState()

    data class Error(val message: String) : WordLookupState()
}
