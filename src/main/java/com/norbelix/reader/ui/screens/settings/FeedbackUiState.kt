package com.norbelix.reader.ui.screens.settings

import android.net.Uri

/**
 * 反馈页面状态
 */
data class FeedbackUiState(
    val feedbackText: String = "",
    val attachedImages: List<Uri> = emptyList(),
    val isSubmitting: Boolean = false,
    val submitSuccess: Boolean = false,
    val errorMessage: String? = null
)
