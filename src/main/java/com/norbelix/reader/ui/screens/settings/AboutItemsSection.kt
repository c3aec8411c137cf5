/*
 * Renders the four "about" settings rows in a fixed order: privacy policy, user agreement, check
 * for updates, about us. An ItemDivider sits between each adjacent pair. No state is held, and
 * each row's click goes straight to the matching caller lambda.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PrivacyTip
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material.icons.outlined.TextSnippet
import androidx.compose.runtime.Composable

@Composable
internal fun AboutItemsSection(onPrivacyClick: () -> Unit, onAgreementClick: () -> Unit, onCheckUpdateClick: () -> Unit, onAboutClick: () -> Unit) {
    SettingsItem(Icons.Outlined.PrivacyTip, "隐私政策", onClick = onPrivacyClick)
    ItemDivider()
    SettingsItem(Icons.Outlined.TextSnippet, "用户协议", onClick = onAgreementClick)
    ItemDivider()
    SettingsItem(Icons.Outlined.SystemUpdate, "检查更新", onClick = onCheckUpdateClick)
    ItemDivider()
    SettingsItem(Icons.Outlined.Info, "关于我们", onClick = onAboutClick)
}
