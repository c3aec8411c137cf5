package com.norbelix.reader.ui.screens.messages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class MarkAllReadActions(
    private val viewModel: MessagesViewModel
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        // Each tap calls markAllAsRead on the view model; the Done icon has no content
        // description.
        IconButton(onClick = { viewModel.markAllAsRead() }, content = {
            Icon(Icons.Filled.Done, contentDescription = null)
        })
    }
}
