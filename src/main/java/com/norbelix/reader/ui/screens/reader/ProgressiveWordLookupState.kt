package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.data.model.WordSearchResult

/**
 * Progressive word lookup state for bottom drawer display
 *
 * Stages:
 * 1. InitialLoading
 * 2. BasicInfoLoaded / DetailLoading
 * 3. FullyLoaded
 * 4. Error/NotFound/Hidden: Edge cases
 */
sealed class ProgressiveWordLookupState {
    /**
     * Drawer hidden
     */
    data object Hidden : ProgressiveWordLookupState()

    /**
     * Initial loading state
     */
    data object InitialLoading : ProgressiveWordLookupState()

    /**
     * Basic information loaded
     *
     * @param word The looked up word
     * @param basicInfo Basic word information for immediate display
     */
    data class BasicInfoLoaded(
        val word: String,
        val basicInfo: WordSearchResult
    ) : ProgressiveWordLookupState()

    /**
     * Fully loaded with complete dictionary information
     *
     * @param word The looked up word
     * @param basicInfo Basic word information
     * @param fullDetail Complete dictionary entry
     */
    data class FullyLoaded(
        val word: String,
        val basicInfo: WordSearchResult,
        val fullDetail: WordDetail
    ) : ProgressiveWordLookupState()

    /**
     * Detail loading in progress with basic info available
     *
     * @param word The looked up word
     * @param basicInfo Basic word information
     */
    data class DetailLoading(
        val word: String,
        val basicInfo: WordSearchResult
    ) : ProgressiveWordLookupState()

    /**
     * Error state
     *
     * @param word The word that failed to lookup
     * @param message Error message
     * @param basicInfo Optional basic info if available
     */
    data class Error(
        val word: String,
        val message: String,
        val basicInfo: WordSearchResult? = null
    ) : ProgressiveWordLookupState()

    /**
     * Word not found state
     *
     * @param word The word that was not found
     * @param suggestions Optional spelling suggestions
     */
    data class NotFound(
        val word: String,
        val suggestions: List<String> = emptyList()
    ) : ProgressiveWordLookupState()
}
