package com.norbelix.reader.ui.screens.bookshelf

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 导入进度关闭图标。
 */
private class ImportProgressCloseIcon(private val isError: Boolean) : @Composable () -> Unit {
    /**
     * The spoken label depends on isError: "关闭" when true, "取消" otherwise.
     */
    @Composable
    override fun invoke() {
        Icon(
            Icons.Filled.Close,
            contentDescription = if (isError) "关闭" else "取消",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
