/*
 * Loads the user's phone and the email found inside the stored user-info string from the
 * preferences store into a StateFlow, first on creation and again on each refresh. Each load runs
 * in viewModelScope and replaces the whole state when it finishes. The masking and email checks
 * read only the state's current value, so they return null or false until a load completes.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class SecurityPreviewViewModel @Inject constructor(
    private val preferencesDataStore: PreferencesDataStore
) : ViewModel() {

    private val _state = MutableStateFlow(SecurityPreviewState())
    val state: StateFlow<SecurityPreviewState> = _state.asStateFlow()

    init {
        loadSecurityInfo()
    }

    private fun loadSecurityInfo() {
        viewModelScope.launch {
            try {
                // Marks loading while keeping any earlier phone and email visible until the new
                // state replaces them.
                _state.value = _state.value.copy(isLoading = true)

                // 获取手机号
                val phone = preferencesDataStore.userPhone.first()

                // 获取邮箱（从用户信息中解析）
                val userInfoStr = preferencesDataStore.userInfo.first()
                val email = parseEmailFromUserInfo(userInfoStr)

                _state.value = SecurityPreviewState(
                    phone = phone,
                    email = email,
                    isLoading = false
                )
            } catch (e: Exception) {
                // On any failure the phone and email from an earlier load are cleared, not kept.
                _state.value = SecurityPreviewState(
                    isLoading = false,
                    error = "获取安全信息失败"
                )
            }
        }
    }

    /**
     * 从用户信息JSON字符串中解析邮箱
     */
    private fun parseEmailFromUserInfo(userInfoStr: String?): String? {
        if (userInfoStr.isNullOrBlank()) return null
        return try {
            // 尝试解析JSON获取email字段
            val emailRegex = "\"email\"\\s*:\\s*\"([^\"]+)\"".toRegex()
            val matchResult = emailRegex.find(userInfoStr)
            matchResult?.groupValues?.get(1)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 手机号脱敏处理：138****5678
     */
    fun getMaskedPhone(): String? {
        val phone = _state.value.phone ?: return null
        // Numbers shorter than 11 characters are returned unmasked; "13812345678" becomes "138" +
        // "****" + "5678", and longer numbers keep everything after the seventh character.
        if (phone.length < 11) return phone
        val prefix = phone.substring(0, 3)
        val suffix = phone.substring(7)
        return "${prefix}****${suffix}"
    }

    /**
     * 判断是否绑定了邮箱
     */
    fun isEmailBound(): Boolean {
        // An email made of blanks counts as not bound.
        return !_state.value.email.isNullOrBlank()
    }

    /**
     * 刷新安全信息
     */
    fun refresh() {
        loadSecurityInfo()
    }
}
