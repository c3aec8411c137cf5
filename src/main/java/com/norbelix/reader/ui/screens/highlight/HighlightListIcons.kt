/*
 * Holds composable icon lambdas that callers pass as slots; each one builds a Material Icon with
 * its own content description when it is invoked.
 */
package com.norbelix.reader.ui.screens.highlight

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * 高亮列表页使用的图标 lambda：返回按钮与删除按钮。
 */
internal val BackIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        "返回",
    )
}

/**
 * Unlike the back icon, this one is tinted with the theme's onSurfaceVariant colour instead of the
 * default content colour.
 */
internal val DeleteIcon: @Composable () -> Unit = {
    Icon(
        Icons.Outlined.DeleteOutline,
        "删除",
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
