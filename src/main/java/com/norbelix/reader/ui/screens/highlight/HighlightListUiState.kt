/*
 * Immutable snapshot that the list screen renders; it starts out loading, with no book and no
 * highlights.
 */
package com.norbelix.reader.ui.screens.highlight

import com.norbelix.reader.data.local.entity.HighlightEntity

data class HighlightListUiState(
    val bookId: Long? = null,
    val isLoading: Boolean = true,
    val highlights: List<HighlightEntity> = emptyList(),
)
