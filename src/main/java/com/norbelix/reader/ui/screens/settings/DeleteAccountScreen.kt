/*
 * Account-deletion page with a warning, a field where the user types the confirmation word and a
 * red submit button. The typed text lives in DeleteAccountViewModel's state, and this screen never
 * compares it. The screen hands onLogin to deleteAccount instead of navigating on its own.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.theme.ErrorRed

/** 注销账号：输入「注销」确认；错误的词由 ViewModel 拒绝。 */
@Composable
fun DeleteAccountScreen(
    onBack: () -> Unit,
    onLogin: () -> Unit,
    viewModel: DeleteAccountViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()

    SettingsScaffold("注销账号", onBack) {
        Text("注销后，您的账号信息、阅读记录、书友圈内容等数据将被永久删除且无法恢复。", color = ErrorRed)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = state.confirmText,
            onValueChange = viewModel::updateConfirmText,
            label = { Text("请输入「注销」以确认") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // When errorMessage is set, it appears in red under the field.
        state.errorMessage?.let { Text(it, color = ErrorRed) }
        Spacer(Modifier.height(24.dp))
        // onLogin is passed into deleteAccount rather than called here, so whether and when the
        // login screen opens depends on the view model. The shared submit button gets an ErrorRed
        // container for this action.
        SettingsSubmitButton("确认注销", state.isLoading, { viewModel.deleteAccount(onLogin) }, ButtonDefaults.buttonColors(containerColor = ErrorRed))
    }
}
