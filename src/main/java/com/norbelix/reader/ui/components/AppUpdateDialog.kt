/*
 * Renders the update prompt from the given update state and reports only two actions: a download
 * with the state's URL, and a skip with the state's version code. Visibility is decided locally:
 * the dialog hides after a dismiss or "later" and shows again only when a different state value
 * arrives. A force update disables back-press, outside taps and the later button, so download is
 * the only action left.
 */
package com.norbelix.reader.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.window.DialogProperties
import com.norbelix.reader.data.repository.AppUpdateState

/**
 * 应用更新弹窗。普通更新可"稍后"或勾选"跳过此版本"；强制更新只能下载。
 */
@Composable
fun AppUpdateDialog(
    state: AppUpdateState?,
    onSkipToggle: (Int) -> Unit,
    onDownloadClick: (String) -> Unit,
) {
    // A null state means there is no update, and nothing is composed.
    if (state == null) return
    // Keyed on state, so each new state resets both the dismissed flag and the skip checkbox to
    // false.
    var dismissed by remember(state) { mutableStateOf(false) }
    if (dismissed) return
    val force = state is AppUpdateState.ForceUpdate
    var skip by remember(state) { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = { if (!force) dismissed = true },
        properties = DialogProperties(dismissOnBackPress = !force, dismissOnClickOutside = !force),
        title = { Text("发现新版本 ${state.latestVersionName}") },
        text = {
            Column {
                // When updateInfo is null the body is empty.
                Text(state.updateInfo ?: "")
                if (!force) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = skip, onCheckedChange = { skip = it })
                        Text("跳过此版本")
                    }
                }
            }
        },
        confirmButton = { Button(onClick = { onDownloadClick(state.downloadUrl) }) { Text("立即更新") } },
        dismissButton = if (force) null else {
            {
                // A skip is reported only if the box is checked when "later" is tapped; ticking
                // the box alone reports nothing.
                TextButton(onClick = {
                    if (skip) onSkipToggle(state.latestVersionCode)
                    dismissed = true
                }) { Text("稍后") }
            }
        }
    )
}
