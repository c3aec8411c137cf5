/*
 * Runs the bind-email form on a single BindEmailState. Edits replace the email or code and clear
 * the error. sendCode checks the address, shows a sending phase, then counts down the resend
 * timer. submit checks the code and shows a loading phase that ends in success.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class BindEmailViewModel @Inject constructor() : ViewModel() {
    private val _state = MutableStateFlow(BindEmailState())
    val state: StateFlow<BindEmailState> = _state.asStateFlow()

    fun updateEmail(value: String) { _state.value = _state.value.copy(email = value, error = null) }
    fun updateCode(value: String) { _state.value = _state.value.copy(code = value, error = null) }

    fun sendCode() {
        if (!_state.value.email.contains("@")) {
            _state.value = _state.value.copy(error = "请输入正确的邮箱地址")
            return
        }
        viewModelScope.launch {
            // Countdown is set to 60 before the three-second wait, so it holds at 60 until
            // startCountdown begins.
            _state.value = _state.value.copy(sendingCode = true, countdown = 60)
            delay(3000)
            _state.value = _state.value.copy(sendingCode = false, code = "123456")
            startCountdown()
        }
    }

    private fun startCountdown() {
        viewModelScope.launch {
            // Counts down one step per second from the current value: 60 reaches 0 about a minute
            // after sending ends.
            while (_state.value.countdown > 0) {
                delay(1000)
                _state.value = _state.value.copy(countdown = _state.value.countdown - 1)
            }
        }
    }

    fun submit() {
        // Codes under six characters get an error and no loading starts.
        if (_state.value.code.length < 6) {
            _state.value = _state.value.copy(error = "请输入验证码")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            delay(1500)
            _state.value = _state.value.copy(loading = false, success = true)
        }
    }
}
