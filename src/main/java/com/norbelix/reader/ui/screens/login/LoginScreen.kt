/*
 * Runs the sign-in flow as one screen that swaps between the login, register and password-reset
 * forms according to the view model's mode. Every form keeps its typed text in local remembered
 * state and hands it to the view model only on submit. The loading, sending, error and success
 * flags come back through one collected LoginUiState. The register and reset forms share a code
 * field, a send-code button and a 60 second countdown driven by a pair of effects.
 */
package com.norbelix.reader.ui.screens.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.AcademicBlue
import com.norbelix.reader.ui.theme.ErrorRed
import com.norbelix.reader.ui.theme.SuccessGreen
import kotlinx.coroutines.delay

/** Colour of the text links and of the send-code spinner. */
private val LinkPurple = AIPurple

/** Seconds before another verification code may be requested. */
private const val CODE_COUNTDOWN_SECONDS = 60

/**
 * Start destination of the app. Shows the login, register or forgot-password form according to
 * the view model's mode, and calls onLoginSuccess once a login (or the login after a register)
 * succeeded.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onUserAgreement: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started, and each
    // new LoginUiState recomposes the parts below that read it.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Because the effect is keyed on the flag, it restarts only when the flag changes.
    // onLoginSuccess therefore runs on a change from false to true, or when the screen enters
    // composition with the flag already true, and not on every recomposition.
    LaunchedEffect(uiState.isLoginSuccess) {
        if (uiState.isLoginSuccess) onLoginSuccess()
    }

    // The Scaffold insets come first. imePadding then keeps the content above the keyboard, and
    // verticalScroll lets the form scroll within the space that remains. The 24 dp side padding is
    // applied inside the scrolling content.
    Scaffold(containerColor = MaterialTheme.colorScheme.background) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(64.dp))
            // The heading follows the mode; since the when is used as a value it must be
            // exhaustive, so any new LoginMode needs a heading here.
            Text(
                text = when (uiState.mode) {
                    LoginMode.Login -> "欢迎回来"
                    LoginMode.Register -> "创建账号"
                    LoginMode.ForgotPassword -> "找回密码"
                },
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = AcademicBlue,
            )
            Spacer(modifier = Modifier.height(32.dp))

            // Leaving a form disposes its fields; switchMode also resets the whole state.
            when (uiState.mode) {
                // The login form clears an error as soon as the user edits a field, but only when
                // an error is shown, which avoids a state write on every keystroke.
                LoginMode.Login -> LoginFormContent(
                    uiState = uiState,
                    onLogin = viewModel::login,
                    onInputChange = { if (uiState.error != null) viewModel.clearError() },
                    onRegister = { viewModel.switchMode(LoginMode.Register) },
                    onForgotPassword = { viewModel.switchMode(LoginMode.ForgotPassword) },
                )
                // The register and reset forms receive the same send-code and clear-code
                // callbacks, while each keeps its own countdown.
                LoginMode.Register -> RegisterContent(
                    uiState = uiState,
                    onRegister = viewModel::register,
                    onSendVerificationCode = viewModel::sendVerificationCode,
                    onCodeSentHandled = viewModel::clearCodeState,
                    onBackToLogin = { viewModel.switchMode(LoginMode.Login) },
                )
                LoginMode.ForgotPassword -> ForgotPasswordContent(
                    uiState = uiState,
                    onVerifyCode = viewModel::verifyCode,
                    onResetPassword = viewModel::forgotPassword,
                    onSendVerificationCode = viewModel::sendVerificationCode,
                    onCodeSentHandled = viewModel::clearCodeState,
                    onBackToLogin = { viewModel.switchMode(LoginMode.Login) },
                )
            }

            // Errors of every form, including the password rule checked by the view model.
            uiState.error?.let { error ->
                Spacer(modifier = Modifier.height(12.dp))
                Text(text = error, color = ErrorRed, style = MaterialTheme.typography.bodySmall)
            }

            Spacer(modifier = Modifier.height(32.dp))
            // The agreement links sit outside the mode switch, so they show under all three forms.
            AgreementLinks(onUserAgreement = onUserAgreement, onPrivacyPolicy = onPrivacyPolicy)
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Login form with the phone and password held in local state. Nothing is checked here: both
 * strings go to onLogin exactly as typed, blank or not.
 */
@Composable
private fun LoginFormContent(
    uiState: LoginUiState,
    onLogin: (phone: String, password: String) -> Unit,
    onInputChange: () -> Unit,
    onRegister: () -> Unit,
    onForgotPassword: () -> Unit,
) {
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // After a register whose automatic login failed, or after a password reset, the view
        // model switches back here with the matching flag set.
        if (uiState.isRegisterSuccess) {
            Text("注册成功，请登录", color = SuccessGreen, style = MaterialTheme.typography.bodyMedium)
        }
        if (uiState.isResetSuccess) {
            Text("密码重置成功，请使用新密码登录", color = SuccessGreen, style = MaterialTheme.typography.bodyMedium)
        }
        // Each edit updates the local field first, then reports the change so that a shown error
        // can be cleared.
        PhoneField(phone) { phone = it; onInputChange() }
        PasswordField("密码", password) { password = it; onInputChange() }
        // While a request runs the button is disabled, so repeated taps cannot send a second
        // login.
        PrimaryButton(text = "登录", isLoading = uiState.isLoading) { onLogin(phone, password) }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            LinkButton("忘记密码", onForgotPassword)
            LinkButton("注册", onRegister)
        }
    }
}

/**
 * Register form with phone, SMS code, optional nickname and password, all kept locally. The four
 * strings go to onRegister unchecked, and an untouched nickname is passed as an empty string.
 */
@Composable
private fun RegisterContent(
    uiState: LoginUiState,
    onRegister: (phone: String, username: String, password: String, verificationCode: String) -> Unit,
    onSendVerificationCode: (phone: String) -> Unit,
    onCodeSentHandled: () -> Unit,
    onBackToLogin: () -> Unit,
) {
    var phone by remember { mutableStateOf("") }
    var verificationCode by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Seconds left before another code may be requested; 0 means the send button may be used
    // again.
    var countdown by remember { mutableIntStateOf(0) }

    // The countdown belongs to this form, so the reset form runs a separate one, and a newly shown
    // form starts at 0.
    CodeCountdownEffect(uiState.codeSent, onCodeSentHandled, countdown) { countdown = it }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        PhoneField(phone) { phone = it }
        // The send button sits inside the code field as its trailing content and reads the phone
        // number typed in the field above.
        CodeField(verificationCode, { verificationCode = it }) {
            SendCodeButton(uiState, countdown, phone, onSendVerificationCode)
        }
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            label = { Text("昵称（选填）") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        PasswordField("密码", password) { password = it }
        PrimaryButton(text = "注册", isLoading = uiState.isLoading) {
            onRegister(phone, username, password, verificationCode)
        }
        LinkButton("返回登录", onBackToLogin)
    }
}

/**
 * Two-step reset form: the first step sends and verifies the SMS code, and the second asks for the
 * new password. The phone and code are remembered at this level rather than per field, so they
 * survive the switch to step two and are sent again along with the new password.
 */
@Composable
private fun ForgotPasswordContent(
    uiState: LoginUiState,
    onVerifyCode: (phone: String, code: String, onSuccess: () -> Unit) -> Unit,
    onResetPassword: (phone: String, code: String, newPassword: String) -> Unit,
    onSendVerificationCode: (phone: String) -> Unit,
    onCodeSentHandled: () -> Unit,
    onBackToLogin: () -> Unit,
) {
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // The new-password step opens only after the server accepted the SMS code.
    var codeVerified by remember { mutableStateOf(false) }
    var countdown by remember { mutableIntStateOf(0) }

    CodeCountdownEffect(uiState.codeSent, onCodeSentHandled, countdown) { countdown = it }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        if (!codeVerified) {
            PhoneField(phone) { phone = it }
            CodeField(code, { code = it }) {
                SendCodeButton(uiState, countdown, phone, onSendVerificationCode)
            }
            // The spinner for this step follows isVerifyingCode rather than isLoading, which keeps
            // verification apart from the final reset request.
            PrimaryButton(text = "下一步", isLoading = uiState.isVerifyingCode) {
                // codeVerified becomes true only if the view model calls the onSuccess lambda; on
                // any other outcome the first step stays on screen.
                onVerifyCode(phone, code) { codeVerified = true }
            }
        } else {
            // Once codeVerified is set, nothing here sets it back, so the only way out of step two
            // is the link below, which returns to login.
            PasswordField("新密码", newPassword) { newPassword = it }
            PrimaryButton(text = "重置密码", isLoading = uiState.isLoading) {
                onResetPassword(phone, code, newPassword)
            }
        }
        LinkButton("返回登录", onBackToLogin)
    }
}

/**
 * Starts the countdown once the view model reports a sent code, hands the flag back, then counts
 * down one step a second until zero.
 */
@Composable
private fun CodeCountdownEffect(
    codeSent: Boolean,
    onCodeSentHandled: () -> Unit,
    countdown: Int,
    setCountdown: (Int) -> Unit,
) {
    // This effect reruns only when codeSent changes, so the key must change again before a later
    // send can restart the countdown, which is why the flag is handed back.
    LaunchedEffect(codeSent) {
        if (codeSent) {
            // Setting 60 changes the countdown key below, and that starts the one-second ticks.
            setCountdown(CODE_COUNTDOWN_SECONDS)
            onCodeSentHandled()
        }
    }
    // Each tick writes a new value, which changes the key, cancels this run and launches the next:
    // 60, 59 and so on down to 0, where the effect does nothing, about one minute in all. Leaving
    // composition cancels any pending delay.
    LaunchedEffect(countdown) {
        if (countdown > 0) {
            delay(1000)
            setCountdown(countdown - 1)
        }
    }
}

/** Trailing button of the code field: a spinner while sending, else the send-code button. */
@Composable
private fun SendCodeButton(
    uiState: LoginUiState,
    countdown: Int,
    phone: String,
    onSendVerificationCode: (phone: String) -> Unit,
) {
    // While a code request runs, the spinner replaces the button entirely, so the button cannot be
    // tapped a second time.
    if (uiState.isSendingCode) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = LinkPurple,
            strokeWidth = 2.dp,
        )
    } else {
        // The button is enabled only when no countdown is running and the phone is not blank; the
        // phone number's format is not checked here.
        val enabled: Boolean = (countdown == 0)
                && phone.isNotBlank()
                && !uiState.isSendingCode
        TextButton(
            onClick = {
                // Re-check at click time: countdown or phone may have changed since composition
                if (countdown == 0) {
                    val p = phone
                    if (p.isNotBlank()) onSendVerificationCode(p)
                }
            },
            modifier = Modifier.padding(end = 4.dp),
            enabled = enabled,
            contentPadding = PaddingValues(horizontal = 12.dp),
        ) {
            SendCodeLabel(countdown)
        }
    }
}

@Composable
private fun SendCodeLabel(countdown: Int) {
    // For example, a countdown of 45 shows 45秒后重发 in grey; at 0 the label returns to 获取验证码 in the
    // link colour.
    Text(
        text = if (countdown > 0) "${countdown}秒后重发" else "获取验证码",
        color = if (countdown > 0) Color.Gray else LinkPurple,
    )
}

@Composable
private fun PhoneField(value: String, onValueChange: (String) -> Unit) {
    // KeyboardType.Phone only chooses the soft keyboard; any characters can still be entered and
    // will reach the view model.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text("手机号") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun PasswordField(label: String, value: String, onValueChange: (String) -> Unit) {
    // PasswordVisualTransformation masks only what is drawn; the value still holds the plain text
    // that is submitted.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun CodeField(value: String, onValueChange: (String) -> Unit, trailing: @Composable () -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text("验证码") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        trailingIcon = trailing,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Full-width submit button; shows a spinner and ignores taps while its request runs. */
@Composable
private fun PrimaryButton(text: String, isLoading: Boolean, onClick: () -> Unit) {
    // enabled = !isLoading is what blocks repeat submissions. While loading, the spinner replaces
    // the label and the button keeps its full width and 52 dp height.
    Button(
        onClick = onClick,
        enabled = !isLoading,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = AcademicBlue),
    ) {
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun LinkButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(text, color = LinkPurple)
    }
}

@Composable
private fun AgreementLinks(onUserAgreement: () -> Unit, onPrivacyPolicy: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("登录即表示您同意", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
        Row(verticalAlignment = Alignment.CenterVertically) {
            LinkButton("《用户协议》", onUserAgreement)
            Text("和", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            LinkButton("《隐私政策》", onPrivacyPolicy)
        }
    }
}
