package com.norbelix.reader.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/** 通知设置：开关只写本地状态，不做持久化。 */
@Composable
fun NotificationsScreen(onBack: () -> Unit) {
    val notificationsEnabled = remember { mutableStateOf(true) }

    SettingsScaffold("通知设置", onBack) {
        SettingsSection("推送") {
            // Tapping the row flips the same local state as the switch.
            NotificationItemSection({ notificationsEnabled.value = !notificationsEnabled.value }, notificationsEnabled)
        }
    }
}
