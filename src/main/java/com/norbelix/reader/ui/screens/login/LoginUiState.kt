/*
 * Holds one immutable snapshot of login screen state; the defaults are sign-in mode, nothing
 * loading or sent, and no error.
 */
package com.norbelix.reader.ui.screens.login

data class LoginUiState(
    val mode: LoginMode = LoginMode.Login,
    val isLoading: Boolean = false,
    val isLoginSuccess: Boolean = false,
    val error: String? = null,
    val isRegisterSuccess: Boolean = false,
    val isResetSuccess: Boolean = false,
    val isSendingCode: Boolean = false,
    val isVerifyingCode: Boolean = false,
    val codeSent: Boolean = false
)
