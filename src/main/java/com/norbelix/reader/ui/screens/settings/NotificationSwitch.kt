/*
 * Binds a Material3 Switch to caller-owned state and writes each toggle straight back, so every
 * reader of that MutableState recomposes.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun NotificationSwitch(notificationsEnabled: MutableState<Boolean>) {
    Switch(
        checked = notificationsEnabled.value,
        onCheckedChange = { notificationsEnabled.value = it }
    )
}
