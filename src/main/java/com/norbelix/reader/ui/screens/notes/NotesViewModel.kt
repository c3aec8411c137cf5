/*
 * Fetches the user's notes through the sentence comment API and exposes the outcome to the screen
 * as a read-only state flow. A load runs on construction and again on each refresh, and each one
 * first resets the state to Loading.
 */
package com.norbelix.reader.ui.screens.notes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norbelix.reader.data.api.SentenceCommentApi

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 批注笔记页面 ViewModel
 */
@dagger.hilt.android.lifecycle.HiltViewModel
class NotesViewModel @Inject constructor(
    private val sentenceCommentApi: SentenceCommentApi
) : ViewModel() {

    private val _uiState = MutableStateFlow<NotesUiState>(NotesUiState.Loading)
    val uiState: StateFlow<NotesUiState> = _uiState.asStateFlow()

    init {
        loadNotes()
    }

    private fun loadNotes() {
        viewModelScope.launch {
            _uiState.value = NotesUiState.Loading
            try {
                val result = sentenceCommentApi.getMyNotes()
                // A success flag with null data is treated as a failure, so Success always holds a
                // non-null list.
                if (result.isSuccess && result.data != null) {
                    _uiState.value = NotesUiState.Success(result.data)
                } else {
                    _uiState.value = NotesUiState.Error(result.message ?: "加载失败")
                }
            } catch (e: Exception) {
                // Thrown exceptions also end in Error, which falls back to fixed text when the
                // exception message is null.
                _uiState.value = NotesUiState.Error(e.message ?: "网络错误")
            }
        }
    }

    fun refresh() {
        loadNotes()
    }
}
