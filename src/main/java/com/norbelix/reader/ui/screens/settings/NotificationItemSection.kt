/*
 * Renders the push-notification row with a NotificationSwitch as trailing content. Row clicks run
 * onNotificationsClick, while the switch writes the caller-owned state itself.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun NotificationItemSection(onNotificationsClick: () -> Unit, notificationsEnabled: MutableState<Boolean>) {
    SettingsItem(Icons.Outlined.Notifications, "推送通知", onClick = onNotificationsClick, trailing = { NotificationSwitch(notificationsEnabled) })
}
