/*
 * Drives a change-phone screen: it loads the stored phone number, sends SMS codes to the old and
 * new numbers, and submits both codes to switch the account's phone. All screen state lives in one
 * immutable state object inside a flow, and every action replaces it with a modified copy. The
 * stored number must load first, because sending the old code checks its length. Only a successful
 * change writes the new number back to preferences.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.SmsApi
import com.norbelix.reader.data.api.SmsSendRequest
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.ChangePhoneRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsPhoneViewModel @Inject constructor(
    private val preferencesDataStore: PreferencesDataStore,
    private val smsApi: SmsApi,
    private val userApi: UserApi
) : ViewModel() {

    private val _state = MutableStateFlow(SettingsPhoneState())
    val state: StateFlow<SettingsPhoneState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // A missing stored phone becomes an empty string, so sendOldCode rejects it and
            // maskPhone returns it unchanged.
            val phone = preferencesDataStore.getUserPhone().first() ?: ""
            _state.value = _state.value.copy(
                oldPhone = phone,
                maskedOldPhone = maskPhone(phone)
            )
        }
    }

    /**
     * Each edit clears any error, so a stale message disappears as soon as the user types.
     */
    fun updateOldCode(value: String) { _state.value = _state.value.copy(oldCode = value, error = null) }
    fun updateNewPhone(value: String) { _state.value = _state.value.copy(newPhone = value, error = null) }
    fun updateNewCode(value: String) { _state.value = _state.value.copy(newCode = value, error = null) }

    fun sendOldCode() {
        val phone = _state.value.oldPhone
        // Only the length is checked, not the digits: a 10-character value is rejected, while any
        // 11 or more characters pass.
        if (phone.length < 11) {
            _state.value = _state.value.copy(error = "旧手机号格式不正确")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isSendingOld = true, error = null)
            try {
                smsApi.sendSms(SmsSendRequest(phone))
                // The countdown is set to 60 before the loop starts, because the loop runs only
                // while the value is above zero.
                _state.value = _state.value.copy(isSendingOld = false, oldCountdown = 60)
                startOldCountdown()
            } catch (e: Exception) {
                // The exception's own message is shown when present; otherwise the fixed fallback
                // text is used.
                _state.value = _state.value.copy(isSendingOld = false, error = e.message ?: "发送失败，请稍后重试")
            }
        }
    }

    fun sendNewCode() {
        val phone = _state.value.newPhone
        if (phone.length < 11) {
            _state.value = _state.value.copy(error = "请输入正确的手机号")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isSendingNew = true, error = null)
            try {
                smsApi.sendSms(SmsSendRequest(phone))
                _state.value = _state.value.copy(isSendingNew = false, newCountdown = 60)
                startNewCountdown()
            } catch (e: Exception) {
                _state.value = _state.value.copy(isSendingNew = false, error = e.message ?: "发送失败，请稍后重试")
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure. The snapshot s is taken before the
     * coroutine, so the request uses the values from the moment submit was called.
     */
    fun submit() {
        val s = _state.value
        if (s.oldCode.length < 6) {
            _state.value = _state.value.copy(error = "请输入旧手机验证码")
            return
        }
        if (s.newPhone.length < 11) {
            _state.value = _state.value.copy(error = "请输入新手机号")
            return
        }
        if (s.newCode.length < 6) {
            _state.value = _state.value.copy(error = "请输入新手机验证码")
            return
        }
        // This is a plain string comparison, so the same digits entered with different formatting
        // count as different numbers.
        if (s.oldPhone == s.newPhone) {
            _state.value = _state.value.copy(error = "新手机号不能与旧手机号相同")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isSubmitting = true, error = null)
            try {
                val res = userApi.changePhone(
                    ChangePhoneRequest(
                        oldPhone = s.oldPhone,
                        oldCode = s.oldCode,
                        newPhone = s.newPhone,
                        newCode = s.newCode
                    )
                )
                // The new phone is saved only on an ok response, so the next load of this screen
                // masks the new number.
                if (res.isOk) {
                    preferencesDataStore.saveUserPhone(s.newPhone)
                    _state.value = _state.value.copy(isSubmitting = false, success = true)
                } else {
                    _state.value = _state.value.copy(
                        isSubmitting = false,
                        error = res.message ?: "更换失败，请稍后重试"
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(isSubmitting = false, error = e.message ?: "更换失败，请检查网络")
            }
        }
    }

    private fun startOldCountdown() {
        viewModelScope.launch {
            // Each pass waits one second and then reads the current value again, so a countdown of
            // 60 reaches zero after about 60 seconds.
            while (_state.value.oldCountdown > 0) {
                delay(1000)
                _state.value = _state.value.copy(oldCountdown = _state.value.oldCountdown - 1)
            }
        }
    }

    private fun startNewCountdown() {
        viewModelScope.launch {
            while (_state.value.newCountdown > 0) {
                delay(1000)
                _state.value = _state.value.copy(newCountdown = _state.value.newCountdown - 1)
            }
        }
    }

    private fun maskPhone(phone: String): String {
        // The first three characters and everything from index 7 on are kept, so "13812345678"
        // becomes "138****5678". Shorter strings are returned unmasked.
        return if (phone.length >= 11) {
            phone.substring(0, 3) + "****" + phone.substring(7)
        } else phone
    }
}
