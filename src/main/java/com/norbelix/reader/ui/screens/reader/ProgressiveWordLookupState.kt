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

/**
 * Convert basic WordLookupState to ProgressiveWordLookupState
 */
fun WordLookupState.toProgressiveState(): ProgressiveWordLookupState {
    return when (this) {
        is WordLookupState.Hidden -> ProgressiveWordLookupState.Hidden
        is WordLookupState.Loading -> ProgressiveWordLookupState.InitialLoading
        is WordLookupState.Success -> {
            // Local data wins over remote data when both are present.
            val detail = this.localData ?: this.remoteData
            if (detail != null) {
                // US phonetic is preferred over UK, and the meaning is the first entry's cn text.
                val basicInfo = WordSearchResult(
                    word = this.word,
                    phonetic = detail.phonetics?.us ?: detail.phonetics?.uk,
                    translation = detail.meanings?.firstOrNull()?.cn,
                    hasDetail = true
                )
                // Success always maps straight to FullyLoaded, skipping BasicInfoLoaded and
                // DetailLoading.
                ProgressiveWordLookupState.FullyLoaded(
                    word = this.word,
                    basicInfo = basicInfo,
                    fullDetail = detail
                )
            } else {
                // A Success with neither local nor remote data becomes Error, not NotFound.
                ProgressiveWordLookupState.Error(
                    word = this.word,
                    message = "未找到该单词",
                    basicInfo = null
                )
            }
        }
        is WordLookupState.Error -> ProgressiveWordLookupState.Error(
            word = "",
            message = this.message,
            basicInfo = null
        )
        is WordLookupState.NotFound -> ProgressiveWordLookupState.NotFound(
            word = "",
            suggestions = emptyList()
        )
    }
}
