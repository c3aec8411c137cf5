package com.norbelix.reader.ui.screens.report

import com.norbelix.reader.data.model.ReportType

/**
 * 举报表单UI状态
 */
data class ReportUiState(
    val selectedType: ReportType? = null,
    val description: String = "",
    val isDescriptionExpanded: Boolean = false,
    val isSubmitting: Boolean = false,
    val submitResult: ReportSubmitResult? = null
)
