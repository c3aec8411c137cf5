/*
 * Update-check page that shows the latest check result, a button to check again, a switch for
 * automatic checks and, when there is one, a version history list. Four separate flows from
 * CheckUpdateViewModel feed it: the check state, the auto-check flag, the last-check text and the
 * history. A found update opens its download URL through a VIEW intent, so whatever app handles
 * that URL takes over.
 */
package com.norbelix.reader.ui.screens.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Autorenew
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.theme.ErrorRed
import com.norbelix.reader.ui.theme.SuccessGreen
import com.norbelix.reader.ui.theme.TextGray

/** 检查更新：当前状态、手动检查、自动检查开关与版本历史。 */
@Composable
fun CheckUpdateScreen(
    onBack: () -> Unit,
    viewModel: CheckUpdateViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val autoCheckEnabled by viewModel.autoCheckEnabled.collectAsStateWithLifecycle()
    val lastCheckTimeText by viewModel.lastCheckTimeText.collectAsStateWithLifecycle()
    val versionHistory by viewModel.versionHistory.collectAsStateWithLifecycle()
    val context = LocalContext.current

    SettingsScaffold("检查更新", onBack) {
        SettingsSection("当前状态") {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                // Each UI state maps to one status block. Only HasUpdate carries data: the version
                // name, optional notes and the download URL.
                when (val state = uiState) {
                    CheckUpdateUiState.Idle -> Text("点击下方按钮检查新版本", color = TextGray)
                    CheckUpdateUiState.Checking -> Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                        Text("正在检查...", modifier = Modifier.padding(start = 8.dp))
                    }
                    CheckUpdateUiState.NoUpdate -> Text("已是最新版本", color = SuccessGreen)
                    CheckUpdateUiState.Error -> Text("检查失败，请稍后重试", color = ErrorRed)
                    is CheckUpdateUiState.HasUpdate -> {
                        Text("发现新版本 ${state.latestVersionName}", fontWeight = FontWeight.Bold)
                        // Release notes appear only when updateInfo is non-null.
                        state.updateInfo?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = TextGray) }
                        Spacer(Modifier.height(12.dp))
                        // ACTION_VIEW with the parsed URL lets the system choose a handler, such
                        // as a browser. startActivity uses the context captured from composition.
                        Button(onClick = {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(state.downloadUrl)))
                        }) { Text("立即更新") }
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text("上次检查：$lastCheckTimeText", style = MaterialTheme.typography.bodySmall, color = TextGray)
            }
        }
        Spacer(Modifier.height(16.dp))
        // The button shows loading exactly while uiState is Checking, which is the same condition
        // that shows the spinner above.
        SettingsSubmitButton("检查更新", uiState == CheckUpdateUiState.Checking, viewModel::checkUpdate)
        SettingsSection("设置") {
            // Tapping the row and flipping the switch both end in setAutoCheck. The row passes the
            // inverse of the current value, and the switch passes its new checked value.
            SettingsItem(Icons.Outlined.Autorenew, "自动检查更新", onClick = { viewModel.setAutoCheck(!autoCheckEnabled) }, trailing = {
                Switch(checked = autoCheckEnabled, onCheckedChange = viewModel::setAutoCheck)
            })
        }
        // The whole history section is left out when the list is empty.
        if (versionHistory.isNotEmpty()) {
            SettingsSection("版本历史") {
                versionHistory.forEachIndexed { index, item ->
                    if (index > 0) ItemDivider()
                    Column(Modifier.fillMaxWidth().padding(16.dp)) {
                        Row {
                            Text(item.versionName, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            Text(item.createdAt, style = MaterialTheme.typography.bodySmall, color = TextGray)
                        }
                        item.updateInfo?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = TextGray) }
                    }
                }
            }
        }
    }
}
