/*
 * Drives the account deletion screen, keeping the typed confirmation text, a loading flag and an
 * error message in one StateFlow of DeleteAccountState. deleteAccount first checks the
 * confirmation text, then calls the backend in viewModelScope. On a 200 response it logs out
 * through AuthRepository, clears loading and then invokes the caller's callback. On any other
 * code, or on a thrown exception, it stores an error message instead. Editing the text clears any
 * error shown.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DeleteAccountViewModel @Inject constructor(
    private val preferencesDataStore: PreferencesDataStore,
    private val userApi: UserApi,
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _state = MutableStateFlow(DeleteAccountState())
    val state: StateFlow<DeleteAccountState> = _state.asStateFlow()

    /**
     * Exact comparison with no trimming, so the word typed with a leading or trailing space is
     * rejected.
     */
    fun isConfirmValid(): Boolean = _state.value.confirmText == "注销"

    fun updateConfirmText(value: String) {
        _state.value = _state.value.copy(confirmText = value, errorMessage = null)
    }

    fun deleteAccount(onLogout: () -> Unit) {
        if (!isConfirmValid()) {
            // Rejection is synchronous: no loading state is set and no request is made.
            _state.value = _state.value.copy(errorMessage = "请输入「注销」以确认")
            return
        }

        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)
            try {
                // Call backend delete account API
                val response = userApi.deleteAccount()
                // Any code other than 200, such as 201 or 204, is treated as failure; the server's
                // message is shown, or a default when it is null.
                if (response.code != 200) {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = response.message ?: "注销失败"
                    )
                    return@launch
                }

                // Log out after successful deletion
                authRepository.logout()

                // onLogout runs only after both the API call and logout complete without throwing,
                // and loading is cleared first.
                _state.value = _state.value.copy(isLoading = false)
                onLogout()
            } catch (e: Exception) {
                // Also catches failures thrown by logout, in which case onLogout is never called
                // even though deletion succeeded on the server.
                _state.value = _state.value.copy(
                    isLoading = false,
                    errorMessage = "网络错误: ${e.message ?: "请检查网络连接"}"
                )
            }
        }
    }
}
