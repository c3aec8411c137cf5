/*
 * Represents the vocabulary screen as exactly one of three states: loading, loaded data, or a
 * failure carrying a message.
 */
package com.norbelix.reader.ui.screens.vocabulary

import com.norbelix.reader.data.model.DailyPlan
import com.norbelix.reader.data.model.VocabStats
import com.norbelix.reader.data.model.VocabularyWord

sealed class VocabCenterUiState {

    data object Loading : VocabCenterUiState()

    /**
     * Plan, stats and sync fields have defaults, so a loaded state needs only the words and three
     * counts.
     */
    data class Success(
        val words: List<VocabularyWord>,
        val masteredCount: Int,
        val todayReviewCount: Int,
        val continueDays: Int,
        val dailyPlan: DailyPlan? = null,
        val stats: VocabStats? = null,
        val isSyncing: Boolean = false,
        val syncError: String? = null
    ) : VocabCenterUiState()

    data class Error(val message: String) : VocabCenterUiState()
}
