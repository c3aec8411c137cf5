/*
 * Drives the password-change form by holding a single SettingsPasswordState that the screen
 * observes through state. The update and toggle calls each replace that state with a copy that
 * changes one field. submit checks the form locally, then asks UserRepository to change the
 * password in a coroutine. On success it clears the stored user data before setting success.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Password change screen ViewModel */
@HiltViewModel
class SettingsPasswordViewModel
    @Inject
    constructor(
        private val userRepository: UserRepository,
        private val preferencesDataStore: PreferencesDataStore,
    ) : ViewModel() {
        // Each change swaps in a new immutable copy, so collectors of state see every edit as a
        // fresh value.
        private val _state = MutableStateFlow(SettingsPasswordState())
        val state: StateFlow<SettingsPasswordState> = _state.asStateFlow()

        fun updateOldPassword(value: String) {
            _state.value = _state.value.copy(oldPassword = value)
        }

        fun updateNewPassword(value: String) {
            _state.value = _state.value.copy(newPassword = value)
        }

        fun updateConfirmPassword(value: String) {
            _state.value = _state.value.copy(confirmPassword = value)
        }

        fun toggleShowOldPassword() {
            _state.value = _state.value.copy(showOldPassword = !_state.value.showOldPassword)
        }

        fun toggleShowNewPassword() {
            _state.value = _state.value.copy(showNewPassword = !_state.value.showNewPassword)
        }

        fun toggleShowConfirmPassword() {
            _state.value = _state.value.copy(showConfirmPassword = !_state.value.showConfirmPassword)
        }

        // Checks run in order and stop at the first failure, so only one error message is shown at
        // a time.
        fun submit() {
            val s = _state.value
            if (s.oldPassword.isEmpty()) {
                _state.value = s.copy(error = "请输入旧密码")
                return
            }
            // The range is inclusive: a 7-character password is rejected, while 8 or 20 characters
            // pass.
            if (s.newPassword.length !in 8..20) {
                _state.value = s.copy(error = "新密码长度需为 8-20 个字符")
                return
            }
            if (s.newPassword != s.confirmPassword) {
                _state.value = s.copy(error = "两次输入的新密码不一致")
                return
            }

            // The request uses the snapshot s taken when submit was called, so edits made while
            // loading do not change what is sent.
            viewModelScope.launch {
                _state.value = _state.value.copy(loading = true, error = null)
                val result = userRepository.changePassword(s.oldPassword, s.newPassword)
                if (result.isFailure) {
                    _state.value =
                        _state.value.copy(
                            loading = false,
                            error = result.exceptionOrNull()?.message ?: "修改失败",
                        )
                    return@launch
                }
                // Password changed: drop the stored session
                preferencesDataStore.clearUserData()
                // success becomes true only after clearUserData has returned.
                _state.value = _state.value.copy(loading = false, success = true)
            }
        }
    }
