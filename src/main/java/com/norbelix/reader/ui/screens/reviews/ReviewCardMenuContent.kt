/*
 * Builds a review card's overflow menu items, each of which closes the caller-owned showMenu
 * state. Delete runs no callback; it only sets showDeleteDialog to true, so the caller must show
 * the dialog.
 */
package com.norbelix.reader.ui.screens.reviews

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Items of a review card's overflow menu: report, block and delete.
 * Each item closes the menu before running its action.
 */
@Composable
internal fun ColumnScope.ReviewCardMenuContent(
    onReport: () -> Unit,
    onBlock: () -> Unit,
    showMenu: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>
) {
    // Keyed on onReport, this click lambda is rebuilt only when a new callback arrives.
    DropdownMenuItem(
        text = { Text("举报") },
        onClick = remember(onReport) { { onReportClick(onReport, showMenu) } }
    )
    DropdownMenuItem(
        text = { Text("屏蔽") },
        onClick = remember(onBlock) { { onBlockClick(onBlock, showMenu) } }
    )
    DropdownMenuItem(
        text = { Text("删除") },
        onClick = remember {
            {
                showMenu.value = false
                showDeleteDialog.value = true
            }
        }
    )
}

private fun onReportClick(onReport: () -> Unit, showMenu: MutableState<Boolean>) {
    showMenu.value = false
    onReport.invoke()
}

private fun onBlockClick(onBlock: () -> Unit, showMenu: MutableState<Boolean>) {
    showMenu.value = false
    onBlock.invoke()
}
