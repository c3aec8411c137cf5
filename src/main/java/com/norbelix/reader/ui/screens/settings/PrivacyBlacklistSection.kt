/*
 * Renders the blacklist and blocked-topics rows, each with a subtitle, separated by one divider.
 * Each click is forwarded to the caller's lambda.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.PersonOff
import androidx.compose.runtime.Composable

@Composable
internal fun PrivacyBlacklistSection(onBlacklistClick: () -> Unit, onTopicBlockClick: () -> Unit) {
    SettingsItem(Icons.Outlined.PersonOff, "黑名单", "管理已拉黑的用户", onBlacklistClick)
    ItemDivider()
    SettingsItem(Icons.Outlined.Block, "屏蔽话题", "管理已屏蔽的话题", onTopicBlockClick)
}
