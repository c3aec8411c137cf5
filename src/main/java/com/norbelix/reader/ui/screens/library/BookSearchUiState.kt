/*
 * Represents the library search screen as one of four states; Empty and Results also keep the
 * query that produced them.
 */
package com.norbelix.reader.ui.screens.library

/**
 * 书库搜索 UI 状态
 */
sealed interface BookSearchUiState {
    /** 初始状态（非搜索模式） */
    data object Idle : BookSearchUiState

    /**
     * Carries the query that produced no results.
     */
    data class Empty(val query: String) : BookSearchUiState

    /** 搜索中 */
    data object Searching : BookSearchUiState

    /** 有结果 */
    data class Results(
        val results: List<BookSearchResult>,
        val query: String,
        val isTruncated: Boolean
    ) : BookSearchUiState
}
