/*
 * Describes each state of the word review practice screen: loading, an active session, nothing to
 * review, a failure, or a finished session.
 */
package com.norbelix.reader.ui.screens.vocabulary

import com.norbelix.reader.data.model.ReviewMode
import com.norbelix.reader.data.model.VocabularyWord
import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.ui.screens.vocabulary.components.Accent

sealed class ReviewPracticeUiState {
    data object Loading : ReviewPracticeUiState()

    /**
     * An active session keeps the whole word list plus the position and word on screen; the score
     * counters start at zero.
     */
    data class Success(
        val words: List<VocabularyWord>,
        val currentIndex: Int,
        val currentWord: VocabularyWord,
        val wordDetail: WordDetail?,
        val showDefinition: Boolean,
        val accent: Accent = Accent.US,
        val isPlayingAudio: Boolean = false,
        val currentMode: ReviewMode = ReviewMode.CARD_FLIP,
        val correctCount: Int = 0,
        val totalCount: Int = 0,
    ) : ReviewPracticeUiState()

    /**
     * Nothing is due; it can report whether early review is possible and how many words exist.
     */
    data class Empty(
        val earlyReviewAvailable: Boolean = false,
        val totalWordCount: Int = 0,
    ) : ReviewPracticeUiState()

    data class Error(
        val message: String,
    ) : ReviewPracticeUiState()

    data object Complete : ReviewPracticeUiState()
}
