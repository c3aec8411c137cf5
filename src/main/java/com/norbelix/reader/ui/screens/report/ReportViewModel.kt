/*
 * Holds the report form in one StateFlow and sends the chosen report through ReportRepository. The
 * select, update and toggle methods each replace the state with a copy that changes one field.
 * submitReport reads the selected type and description from that state, so they must be set
 * beforehand. It then marks the form as submitting and records a Success or Error result once the
 * repository call ends.
 */
package com.norbelix.reader.ui.screens.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.model.ReportType
import com.norbelix.reader.data.repository.ReportRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ReportViewModel @Inject constructor(
    private val reportRepository: ReportRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(ReportUiState())
    val uiState: StateFlow<ReportUiState> = _uiState.asStateFlow()

    fun selectType(type: ReportType) {
        _uiState.value = _uiState.value.copy(selectedType = type)
    }

    fun updateDescription(text: String) {
        _uiState.value = _uiState.value.copy(description = text)
    }

    fun toggleDescriptionExpanded() {
        _uiState.value = _uiState.value.copy(isDescriptionExpanded = !_uiState.value.isDescriptionExpanded)
    }

    fun submitReport(targetType: String, targetId: Long, targetUserId: Long) {
        // Without a selected type the call does nothing: the submitting flag is not set and no
        // result is recorded.
        val type = _uiState.value.selectedType ?: return

        _uiState.value = _uiState.value.copy(isSubmitting = true)

        viewModelScope.launch {
            try {
                // A blank description, for example only spaces, is sent as null rather than as an
                // empty string.
                reportRepository.submitReport(
                    targetType = targetType,
                    targetId = targetId,
                    targetUserId = targetUserId,
                    reportType = type.value,
                    description = _uiState.value.description.takeIf { it.isNotBlank() }
                )
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    submitResult = ReportSubmitResult.Success("举报提交成功，我们会尽快处理")
                )
            } catch (e: Exception) {
                // An exception without a message falls back to the fixed error text, and
                // isSubmitting is cleared here as on success.
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    submitResult = ReportSubmitResult.Error(e.message ?: "提交失败，请稍后重试")
                )
            }
        }
    }
}
