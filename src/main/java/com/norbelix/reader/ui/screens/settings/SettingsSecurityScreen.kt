package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.theme.ErrorRed

/** 账号与安全：密码、手机号、邮箱、注销账号。 */
@Composable
fun SettingsSecurityScreen(
    onBack: () -> Unit,
    onPasswordClick: () -> Unit,
    onEmailClick: () -> Unit,
    onPhoneClick: () -> Unit,
    onDeleteClick: () -> Unit,
    viewModel: SecurityPreviewViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The phone is read again each time the screen shows (it may have been changed meanwhile).
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refresh() }
    SettingsScaffold("账号与安全", onBack) {
        SettingsSection("账号") {
            SettingsItem(Icons.Outlined.Key, "登录密码", "已设置", onPasswordClick)
            ItemDivider()
            SettingsItem(Icons.Outlined.PhoneAndroid, "手机号", viewModel.getMaskedPhone() ?: "未绑定", onPhoneClick)
            ItemDivider()
            SettingsItem(Icons.Outlined.Email, "邮箱", state.email ?: "未绑定", onEmailClick)
        }
        SettingsSection("危险操作") {
            SettingsItem(Icons.Outlined.DeleteForever, "注销账号", "注销后账号数据将无法恢复", onDeleteClick)
        }
        state.error?.let { Text(it, color = ErrorRed, modifier = Modifier.padding(16.dp)) }
    }
}

@Composable
fun SettingsPasswordPreviewScreen(
    onBack: () -> Unit,
    onPasswordClick: () -> Unit,
) {
    SettingsScaffold("登录密码", onBack) {
        SecurityPreviewBody(Icons.Outlined.Key, "登录密码", "已设置", "修改密码", onPasswordClick)
    }
}

@Composable
fun SettingsPhonePreviewScreen(
    onBack: () -> Unit,
    onPhoneClick: () -> Unit,
    viewModel: SecurityPreviewViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refresh() }
    SettingsScaffold("手机号", onBack) {
        SecurityPreviewBody(Icons.Outlined.PhoneAndroid, "当前手机号", viewModel.getMaskedPhone() ?: "未绑定", "更换手机号", onPhoneClick)
        state.error?.let { Text(it, color = ErrorRed, modifier = Modifier.padding(16.dp)) }
    }
}

@Composable
fun SettingsEmailPreviewScreen(
    onBack: () -> Unit,
    onLogin: () -> Unit,
    viewModel: SecurityPreviewViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    SettingsScaffold("邮箱", onBack) {
        SecurityPreviewBody(
            Icons.Outlined.Email,
            "当前邮箱",
            state.email ?: "未绑定",
            if (viewModel.isEmailBound()) "更换邮箱" else "绑定邮箱",
            onLogin
        )
        state.error?.let { Text(it, color = ErrorRed, modifier = Modifier.padding(16.dp)) }
    }
}

/** One read-only row and the button that opens its edit screen. */
@Composable
private fun SecurityPreviewBody(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    title: String,
    value: String,
    buttonText: String,
    onClick: () -> Unit
) {
    SettingsSection(title) { SettingsItem(icon, title, value, onClick, trailing = {}) }
    Spacer(Modifier.height(24.dp))
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(16.dp),
        colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
    ) { Text(buttonText) }
}
