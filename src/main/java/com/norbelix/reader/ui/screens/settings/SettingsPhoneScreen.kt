package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.theme.ErrorRed

/** 更换手机号：旧手机验证码 + 新手机号与验证码。 */
@Composable
fun SettingsPhoneScreen(
    onBack: () -> Unit,
    viewModel: SettingsPhoneViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    LaunchedEffect(state.success) { if (state.success) onBack() }

    SettingsScaffold("更换手机号", onBack) {
        Text("当前手机号：${state.maskedOldPhone}")
        Spacer(Modifier.height(12.dp))
        CodeRow("旧手机验证码", state.oldCode, viewModel::updateOldCode, state.isSendingOld, state.oldCountdown, viewModel::sendOldCode)
        OutlinedTextField(
            value = state.newPhone,
            onValueChange = viewModel::updateNewPhone,
            label = { Text("新手机号") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        CodeRow("新手机验证码", state.newCode, viewModel::updateNewCode, state.isSendingNew, state.newCountdown, viewModel::sendNewCode)
        state.error?.let { Text(it, color = ErrorRed) }
        Spacer(Modifier.height(24.dp))
        SettingsSubmitButton("确认更换", state.isSubmitting, viewModel::submit)
    }
}

/** A code field with its send button; the button counts down after a send. */
@Composable
internal fun CodeRow(label: String, code: String, onChange: (String) -> Unit, sending: Boolean, countdown: Int, onSend: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = code,
            onValueChange = onChange,
            label = { Text(label) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.weight(1f)
        )
        Spacer(Modifier.width(8.dp))
        OutlinedButton(onClick = onSend, enabled = !sending && countdown == 0) {
            Text(
                when {
                    sending -> "发送中..."
                    countdown > 0 -> "${countdown}s"
                    else -> "获取验证码"
                }
            )
        }
    }
    Spacer(Modifier.height(12.dp))
}
