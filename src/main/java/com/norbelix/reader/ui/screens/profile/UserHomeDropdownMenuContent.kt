package com.norbelix.reader.ui.screens.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.norbelix.reader.data.model.User

/**
 * Both menu entries act on the caller-owned MutableState flags, so closing the menu here is seen
 * by whoever shows it.
 */
internal class UserHomeDropdownMenuContent(
    private val onReport: (Long) -> Unit,
    private val user: User,
    private val showMoreMenuDelegate: MutableState<Boolean>,
    private val showBlockDialogDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val currentUser = user // Capture user for use in lambda
        var showMoreMenu by showMoreMenuDelegate
        var showBlockDialog by showBlockDialogDelegate
        // The menu is closed before the block dialog opens, so the two never show together.
        DropdownMenuItem(
            text = `ComposableSingletons$UserHomeScreenKt`.`lambda-7`,
            onClick = { showMoreMenu = false; showBlockDialog = true },
            leadingIcon = `ComposableSingletons$UserHomeScreenKt`.`lambda-8`
        )
        // The menu closes first, then onReport gets the id of the user passed in at construction.
        DropdownMenuItem(
            text = `ComposableSingletons$UserHomeScreenKt`.`lambda-9`,
            onClick = { showMoreMenu = false; onReport(currentUser.id) },
            leadingIcon = `ComposableSingletons$UserHomeScreenKt`.`lambda-10`
        )
    }
}
