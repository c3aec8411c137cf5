/*
 * Holds the feedback form in one StateFlow of FeedbackUiState, replacing the whole value with
 * copies on each change. Text edits and image additions clear any error, the image list is capped
 * at three, and removal ignores out-of-range indices. submitFeedback validates the text and sets
 * isSubmitting synchronously. It then sends the trimmed text and images through FeedbackRepository
 * in viewModelScope. Success replaces the state with a fresh one flagged submitSuccess, which
 * resetSuccess clears.
 */
package com.norbelix.reader.ui.screens.settings

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.repository.FeedbackRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 帮助与反馈 ViewModel
 *
 * 管理反馈输入状态、图片附件、提交逻辑
 */
@HiltViewModel
class HelpCenterViewModel @Inject constructor(
    private val feedbackRepository: FeedbackRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(FeedbackUiState())
    val uiState: StateFlow<FeedbackUiState> = _uiState.asStateFlow()

    /** 更新反馈内容文本 */
    fun updateFeedbackText(text: String) {
        _uiState.value = _uiState.value.copy(feedbackText = text, errorMessage = null)
    }

    /** 添加图片附件（最多 3 张） */
    fun addImage(uri: Uri) {
        val current = _uiState.value.attachedImages
        // With three images attached, a fourth add is dropped silently and no error message is
        // set.
        if (current.size < 3) {
            _uiState.value = _uiState.value.copy(
                attachedImages = current + uri,
                errorMessage = null
            )
        }
    }

    /** 移除指定索引的图片 */
    fun removeImage(index: Int) {
        val current = _uiState.value.attachedImages
        // With two images, an index of 2 or -1 is ignored and the state is left unchanged.
        if (index in current.indices) {
            _uiState.value = _uiState.value.copy(
                attachedImages = current.toMutableList().apply { removeAt(index) }
            )
        }
    }

    /** 提交反馈 */
    fun submitFeedback() {
        val state = _uiState.value
        if (state.feedbackText.isBlank()) {
            _uiState.value = state.copy(errorMessage = "请输入反馈内容")
            return
        }
        if (state.isSubmitting) return

        // Set before launching so that a second call sees isSubmitting and returns at the guard
        // above.
        _uiState.value = state.copy(isSubmitting = true, errorMessage = null)

        viewModelScope.launch {
            try {
                // Sends the snapshot taken at entry, so text or images changed while the request
                // runs are not included.
                feedbackRepository.submitFeedback(
                    state.feedbackText.trim(),
                    state.attachedImages
                )
                // 成功：清空表单并标记成功
                _uiState.value = FeedbackUiState(submitSuccess = true)
            } catch (e: Exception) {
                // Copies the current value rather than the snapshot, so the entered text and
                // images stay in place for a retry.
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    errorMessage = e.message ?: "提交失败，请重试"
                )
            }
        }
    }

    /** 重置提交成功状态 */
    fun resetSuccess() {
        // Resets the whole form, including text and images, not only the success flag.
        _uiState.value = FeedbackUiState()
    }
}
