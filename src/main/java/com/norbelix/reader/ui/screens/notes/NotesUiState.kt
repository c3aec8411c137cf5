/*
 * Models the notes screen as exactly one of three states: loading, loaded note records, or an
 * error message.
 */
package com.norbelix.reader.ui.screens.notes

import com.norbelix.reader.data.api.NoteExcerptRecord

/**
 * 批注笔记页面 UI 状态
 */
sealed class NotesUiState {
    data object Loading : NotesUiState()
    data class Success(val notes: List<NoteExcerptRecord>) : NotesUiState()
    data class Error(val message: String) : NotesUiState()
}
