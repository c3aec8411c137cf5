/*
 * Form for binding an email address. The user enters an address and a verification code, requests
 * the code and submits. Every input and action is routed to BindEmailViewModel, and its single
 * state flow drives the fields, the error text and the buttons. When state.success becomes true,
 * the screen leaves through onBack.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.theme.ErrorRed

/** 绑定邮箱：邮箱 + 验证码。 */
@Composable
fun BindEmailScreen(
    onBack: () -> Unit,
    onHelp: () -> Unit,
    viewModel: BindEmailViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The effect is keyed on success, so it reruns only when that flag changes, and it navigates
    // only when the flag is true.
    LaunchedEffect(state.success) { if (state.success) onBack() }

    SettingsScaffold("绑定邮箱", onBack) {
        OutlinedTextField(
            value = state.email,
            onValueChange = viewModel::updateEmail,
            label = { Text("邮箱地址") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        // While sendingCode is true the countdown argument is forced to 0; otherwise the view
        // model's countdown is passed through unchanged.
        CodeRow("验证码", state.code, viewModel::updateCode, state.sendingCode, if (state.sendingCode) 0 else state.countdown, viewModel::sendCode)
        state.error?.let { Text(it, color = ErrorRed) }
        Spacer(Modifier.height(24.dp))
        SettingsSubmitButton("确认绑定", state.loading, viewModel::submit)
        TextButton(onClick = onHelp) { Text("收不到验证码？") }
    }
}
