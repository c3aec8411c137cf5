/*
 * Drives the login screen's sign-in, sign-up, password reset and SMS code flows, publishing each
 * outcome through one immutable LoginUiState held in a StateFlow. Each public action launches a
 * coroutine in viewModelScope, sets a busy flag, calls UserApi or SmsApi, and replaces the state
 * with a copy carrying either a success flag or an error message. A successful sign-in, direct or
 * after registration, goes through persistLoginData, which writes tokens, user id, cached user
 * JSON and phone before marking the session in AuthRepository; BookRepository is then asked to
 * sync books. Registration verifies the SMS code before creating the account.
 */
package com.norbelix.reader.ui.screens.login

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.SmsApi
import com.norbelix.reader.data.api.SmsSendRequest
import com.norbelix.reader.data.api.SmsVerifyRequest
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.ForgotPasswordRequest
import com.norbelix.reader.data.model.LoginData
import com.norbelix.reader.data.model.LoginRequestV2
import com.norbelix.reader.data.model.RegisterRequest
import com.norbelix.reader.data.model.User
import com.norbelix.reader.data.repository.AuthRepository
import com.norbelix.reader.data.repository.BookRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Json is injected as a Provider, and get() is called only when user info is cached, so the
 * instance is obtained only at that point.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val userApi: UserApi,
    private val smsApi: SmsApi,
    private val preferencesDataStore: PreferencesDataStore,
    private val authRepository: AuthRepository,
    private val bookRepository: BookRepository,
    private val json: Provider<Json>
) : ViewModel() {

    /**
     * Every update replaces the value with a copy, so fields not named in a copy call keep their
     * previous values across actions.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun login(phone: String, password: String) {
        viewModelScope.launch {
            // Clearing error here removes a message left by a previous attempt as soon as a new
            // one starts.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                Log.d("LoginViewModel", "Attempting login with phone: $phone")
                // The same device id lookup is repeated before the auto-login in register, so both
                // login paths send it.
                val deviceId = preferencesDataStore.getOrGenerateDeviceIdSync()
                val response = userApi.loginV2(LoginRequestV2(phone = phone, password = password, deviceId = deviceId))

                Log.d("LoginViewModel", "Response received: code=${response.code}, data=${response.data != null}, message=${response.message}")

                // Both conditions are needed: a success response with null data falls to the error
                // branch, which shows the server message or a fixed fallback.
                if (response.isSuccess && response.data != null) {
                    persistLoginData(response.data)

                    // Sync books from network
                    bookRepository.syncBooksFromNetworkIfNeeded()

                    // Reached only after persistLoginData and the book sync finish; if either
                    // throws, the catch below reports a login error even though some credentials
                    // may already be stored.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isLoginSuccess = true
                    )
                } else {
                    Log.e("LoginViewModel", "Login failed: ${response.message}")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = response.message ?: "登录失败"
                    )
                }
            } catch (e: Exception) {
                // Any exception from the request, persistence or sync lands here; the message
                // shown prefixes e.message, or a network hint when the exception has no message.
                Log.e("LoginViewModel", "Login exception: ${e.javaClass.simpleName}", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "登录失败: ${e.message ?: "请检查网络连接"}"
                )
            }
        }
    }

    /**
     * Writes whatever parts of the login payload are present, skipping blank values instead of
     * failing, then marks the session as logged in. Both login and the auto-login step of register
     * call it, so a change here affects both.
     */
    private suspend fun persistLoginData(loginData: LoginData) {
        // Prefers accessToken and falls back to token: with accessToken null and token "t", "t" is
        // stored; with both null, saveToken is skipped.
        val accessToken = loginData.accessToken ?: loginData.token
        val refreshToken = loginData.refreshToken
        val user = loginData.user

        Log.d("LoginViewModel", "Login successful, hasAccessToken=${!accessToken.isNullOrBlank()}, hasRefresh=${!refreshToken.isNullOrBlank()}, userId=${user?.id}")

        if (!accessToken.isNullOrBlank()) {
            preferencesDataStore.saveToken(accessToken)
        }

        if (!refreshToken.isNullOrBlank()) {
            preferencesDataStore.saveRefreshToken(refreshToken)
        }

        // Without a user id, neither user info nor phone is cached, yet the session is still
        // marked logged in below.
        if (user?.id == null) {
            Log.w("LoginViewModel", "user.id is null in login response")
        } else {
            preferencesDataStore.saveUserId(user.id.toString())
            Log.d("LoginViewModel", "UserId saved: ${user.id}")

            // Cache user info for display
            try {
                // Serialization failures are caught so a bad user object does not abort a login
                // whose tokens and id are already saved.
                val userJson = json.get().encodeToString(User.serializer(), user)
                preferencesDataStore.saveUserInfo(userJson)
            } catch (e: Exception) {
                Log.e("LoginViewModel", "Failed to cache user info", e)
            }

            // Save user phone
            user.phone?.let { userPhone ->
                if (userPhone.isNotBlank()) {
                    preferencesDataStore.saveUserPhone(userPhone)
                }
            }
        }

        preferencesDataStore.setLoggedIn(true)
        // Runs even when no access token was stored; AuthRepository then gets an empty string as
        // the token and the refresh token as-is, possibly null.
        authRepository.saveLoginState(accessToken ?: "", refreshToken)
    }

    /**
     * Validates the password locally, then verifies the SMS code, registers, and logs in with the
     * same credentials.
     */
    fun register(phone: String, username: String, password: String, verificationCode: String) {
        // Password validation
        if (password.length < 8 || !password.any { it.isUpperCase() } || !password.any { it.isLowerCase() }) {
            // The rule needs at least 8 characters with one uppercase and one lowercase letter:
            // "Abcdefgh" passes, "abcdefgh1" fails for lack of uppercase. The error is set
            // synchronously without touching isLoading, and no request is made.
            _uiState.value = _uiState.value.copy(
                error = "密码长度至少8位，且必须包含大写和小写字母"
            )
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                // Step 1: Verify SMS code
                Log.d("LoginViewModel", "Verifying SMS code for phone: $phone")
                val verifyResponse = smsApi.verifySms(SmsVerifyRequest(phone = phone, code = verificationCode))

                Log.d("LoginViewModel", "Verify code response: code=${verifyResponse.code}, data=${verifyResponse.data}")

                // The code counts as verified only when the response code is 200 and data is
                // exactly true; code 200 with null data still fails.
                if (verifyResponse.code != 200 || verifyResponse.data != true) {
                    Log.e("LoginViewModel", "Verify code failed: ${verifyResponse.message}")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = verifyResponse.message ?: "验证码错误，请重新输入"
                    )
                    return@launch
                }

                // Step 2: Register if code verification passed
                Log.d("LoginViewModel", "Code verified, proceeding with register for phone: $phone, username: $username")
                // A blank username is sent as null rather than as an empty string.
                val registerResponse = userApi.register(RegisterRequest(
                    phone = phone,
                    password = password,
                    username = username.ifBlank { null }
                ))

                Log.d("LoginViewModel", "Register response: code=${registerResponse.code}")

                if (registerResponse.isSuccess) {
                    // Register successful, auto-login
                    val deviceId = preferencesDataStore.getOrGenerateDeviceIdSync()
                    // Auto-login reuses the just-registered phone and password, so on success this
                    // ends in the same state a direct login produces.
                    val loginResponse = userApi.loginV2(LoginRequestV2(phone = phone, password = password, deviceId = deviceId))

                    if (loginResponse.isSuccess && loginResponse.data != null) {
                        persistLoginData(loginResponse.data)

                        // Sync books
                        bookRepository.syncBooksFromNetworkIfNeeded()

                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            isLoginSuccess = true
                        )
                    } else {
                        // Register successful but auto-login failed, switch to login mode
                        _uiState.value = _uiState.value.copy(
                            mode = LoginMode.Login,
                            isLoading = false,
                            isRegisterSuccess = true
                        )
                    }
                } else {
                    Log.e("LoginViewModel", "Register failed: ${registerResponse.message}")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = registerResponse.message ?: "注册失败"
                    )
                }
            } catch (e: Exception) {
                // Unlike login, the raw exception message is shown without a prefix when present.
                Log.e("LoginViewModel", "Register exception", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "注册失败，请检查网络"
                )
            }
        }
    }

    /**
     * Uses the same local password rule as register; the SMS code is not checked separately but
     * sent with the new password in one request.
     */
    fun forgotPassword(phone: String, code: String, newPassword: String) {
        // Password validation
        if (newPassword.length < 8 || !newPassword.any { it.isUpperCase() } || !newPassword.any { it.isLowerCase() }) {
            _uiState.value = _uiState.value.copy(
                error = "密码长度至少8位，且必须包含大写和小写字母"
            )
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                Log.d("LoginViewModel", "Attempting forgot password for phone: $phone")
                val response = userApi.forgotPassword(ForgotPasswordRequest(phone = phone, code = code, newPassword = newPassword))
                Log.d("LoginViewModel", "Forgot password response: code=${response.code}, message=${response.message}")

                // Success is judged by a literal 200 code; the mode switch goes through copy and
                // keeps other fields, whereas switchMode rebuilds the state.
                if (response.code == 200) {
                    // Reset successful, switch to login mode
                    _uiState.value = _uiState.value.copy(
                        mode = LoginMode.Login,
                        isLoading = false,
                        isResetSuccess = true
                    )
                } else {
                    Log.e("LoginViewModel", "Forgot password failed: ${response.message}")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = response.message ?: "重置密码失败"
                    )
                }
            } catch (e: Exception) {
                Log.e("LoginViewModel", "Forgot password exception", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "重置密码失败，请检查网络"
                )
            }
        }
    }

    /**
     * Builds a fresh LoginUiState, so every flag, error and codeSent returns to its default and
     * only mode is kept.
     */
    fun switchMode(mode: LoginMode) {
        _uiState.value = LoginUiState(mode = mode)
    }

    /**
     * Only error is cleared; busy and success flags stay as they are.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    /**
     * Uses isSendingCode instead of isLoading, so the code request has its own busy flag separate
     * from the main form's.
     */
    fun sendVerificationCode(phone: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSendingCode = true, error = null)

            try {
                Log.d("LoginViewModel", "Sending verification code to phone: $phone")
                val response = smsApi.sendSms(SmsSendRequest(phone = phone))
                Log.d("LoginViewModel", "Send code response: code=${response.code}, message=${response.message}")

                // codeSent stays true until clearCodeState or switchMode resets it.
                if (response.code == 200) {
                    _uiState.value = _uiState.value.copy(
                        isSendingCode = false,
                        codeSent = true
                    )
                } else {
                    Log.e("LoginViewModel", "Send code failed: ${response.message}")
                    _uiState.value = _uiState.value.copy(
                        isSendingCode = false,
                        error = response.message ?: "发送验证码失败"
                    )
                }
            } catch (e: Exception) {
                Log.e("LoginViewModel", "Send code exception: ${e.javaClass.simpleName}", e)
                // The exception message is dropped here and a fixed network message is shown
                // instead.
                _uiState.value = _uiState.value.copy(
                    isSendingCode = false,
                    error = "网络错误，请检查网络连接"
                )
            }
        }
    }

    /**
     * Checks an SMS code on its own and hands control back through onSuccess, which runs in the
     * coroutine on viewModelScope's main dispatcher after isVerifyingCode is cleared.
     */
    fun verifyCode(phone: String, code: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isVerifyingCode = true, error = null)

            try {
                Log.d("LoginViewModel", "Verifying code for phone: $phone")
                val response = smsApi.verifySms(SmsVerifyRequest(phone = phone, code = code))
                Log.d("LoginViewModel", "Verify code response: code=${response.code}, data=${response.data}")

                if (response.code == 200 && response.data == true) {
                    _uiState.value = _uiState.value.copy(
                        isVerifyingCode = false
                    )
                    // onSuccess runs inside the try, so an exception thrown by the callback is
                    // caught below and shown as a network error.
                    onSuccess()
                } else {
                    Log.e("LoginViewModel", "Verify code failed: ${response.message}")
                    _uiState.value = _uiState.value.copy(
                        isVerifyingCode = false,
                        error = response.message ?: "验证码错误"
                    )
                }
            } catch (e: Exception) {
                Log.e("LoginViewModel", "Verify code exception: ${e.javaClass.simpleName}", e)
                _uiState.value = _uiState.value.copy(
                    isVerifyingCode = false,
                    error = "网络错误，请检查网络连接"
                )
            }
        }
    }

    /**
     * Only codeSent is reset; error and busy flags are left untouched.
     */
    fun clearCodeState() {
        _uiState.value = _uiState.value.copy(
            codeSent = false
        )
    }
}
