package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.theme.ErrorRed
import com.norbelix.reader.ui.theme.TextGray

/** 修改密码：成功后本地会话已清除，转到登录。 */
@Composable
fun SettingsPasswordScreen(
    onBack: () -> Unit,
    onLogin: () -> Unit,
    viewModel: SettingsPasswordViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    LaunchedEffect(state.success) { if (state.success) onLogin() }

    SettingsScaffold("修改密码", onBack) {
        PasswordField("旧密码", state.oldPassword, state.showOldPassword, viewModel::updateOldPassword, viewModel::toggleShowOldPassword)
        PasswordField("新密码（8-20 个字符）", state.newPassword, state.showNewPassword, viewModel::updateNewPassword, viewModel::toggleShowNewPassword)
        PasswordField("确认新密码", state.confirmPassword, state.showConfirmPassword, viewModel::updateConfirmPassword, viewModel::toggleShowConfirmPassword)
        state.error?.let { Text(it, color = ErrorRed) }
        Text("修改成功后需要重新登录", color = TextGray)
        Spacer(Modifier.height(24.dp))
        SettingsSubmitButton("确认修改", state.loading, viewModel::submit)
    }
}

@Composable
private fun PasswordField(label: String, value: String, visible: Boolean, onChange: (String) -> Unit, onToggle: () -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            IconButton(onClick = onToggle) {
                Icon(
                    if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                    contentDescription = if (visible) "隐藏密码" else "显示密码"
                )
            }
        },
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(12.dp))
}
