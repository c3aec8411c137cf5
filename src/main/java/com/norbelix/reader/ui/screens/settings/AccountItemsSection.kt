/*
 * Renders the account-info row, subtitled with phone and password management, then the
 * change-password row. One divider separates them, and clicks go to caller lambdas.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Key
import androidx.compose.runtime.Composable

@Composable
internal fun AccountItemsSection(onSecurityClick: () -> Unit, onPasswordClick: () -> Unit) {
    SettingsItem(Icons.Outlined.AccountCircle, "账号信息", "手机号、密码管理等", onSecurityClick)
    ItemDivider()
    SettingsItem(Icons.Outlined.Key, "修改密码", onClick = onPasswordClick)
}
