/*
 * Models the note detail screen as loading, a loaded comment with its replies and like and
 * ownership flags, or an error message.
 */
package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.api.SentenceCommentRecord
import com.norbelix.reader.data.api.SentenceCommentReplyRecord

// Note detail screen UI state
sealed class NoteDetailUiState {
    data object Loading : NoteDetailUiState()
    data class Success(
        val comment: SentenceCommentRecord,
        val replies: List<SentenceCommentReplyRecord> = emptyList(),
        val isLiked: Boolean = false,
        val isOwner: Boolean = false
    ) : NoteDetailUiState()
    data class Error(val message: String) : NoteDetailUiState()
}
