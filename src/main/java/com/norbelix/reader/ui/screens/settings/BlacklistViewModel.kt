/*
 * Exposes the blocked-user list to a settings screen as a StateFlow, loading it once on
 * construction and again whenever loadBlacklist is called. unblockUser asks the repository to
 * unblock a user, then drops that user from the list already shown. Both operations run in
 * viewModelScope and write the same _uiState, and a thrown exception in either one turns the state
 * into Error with the exception message or a fixed fallback text.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.repository.ReportRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class BlacklistViewModel @Inject constructor(
    private val reportRepository: ReportRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<BlacklistUiState>(BlacklistUiState.Loading)
    val uiState: StateFlow<BlacklistUiState> = _uiState

    init {
        loadBlacklist()
    }

    fun loadBlacklist() {
        viewModelScope.launch {
            // Resetting to Loading first means that a retry after Error shows progress again
            // rather than the old error.
            _uiState.value = BlacklistUiState.Loading
            try {
                val users = reportRepository.getBlockedUsers()
                _uiState.value = BlacklistUiState.Success(users)
            } catch (e: Exception) {
                _uiState.value = BlacklistUiState.Error(e.message ?: "加载失败")
            }
        }
    }

    fun unblockUser(userId: Long) {
        viewModelScope.launch {
            try {
                reportRepository.unblockUser(userId)
                val current = _uiState.value
                // The list is only filtered while the state is Success; in Loading or Error the
                // unblock still happens, but the state stays as it is.
                if (current is BlacklistUiState.Success) {
                    _uiState.value = BlacklistUiState.Success(
                        current.users.filter { it.userId != userId }
                    )
                }
            } catch (e: Exception) {
                _uiState.value = BlacklistUiState.Error(e.message ?: "取消拉黑失败")
            }
        }
    }
}
