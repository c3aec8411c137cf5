/*
 * Models a dictionary search as one of a closed set of states: idle, loading, results, error, or
 * empty.
 */
package com.norbelix.reader.ui.screens.dictionary

import com.norbelix.reader.data.model.WordSearchResult

/**
 * 搜索状态
 */
sealed class SearchState {
    object Idle : SearchState()
    object Loading : SearchState()
    data class Success(val results: List<WordSearchResult>) : SearchState()
    data class Error(val message: String) : SearchState()
    /**
     * When empty, it may carry suggestions, which default to none.
     */
    data class Empty(val suggestions: List<String> = emptyList()) : SearchState()
}
