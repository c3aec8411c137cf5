package com.norbelix.reader.ui.screens.postdetail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.norbelix.reader.data.model.Post

internal class PostContentCardMenuContent(private val currentUserId: Long?, private val post: Post, private val onEditPost: (Long) -> Unit, private val onBlock: () -> Unit, private val onReport: () -> Unit, private val showMenu: MutableState<Boolean>, private val showDeleteDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // A null user id means nobody is signed in, so no post counts as theirs.
        val isMine: Boolean
        if (currentUserId != null) {
            if (currentUserId == post.authorId) {
                isMine = true
            } else {
                isMine = false
            }
        } else {
            isMine = false
        }
        // Edit and delete are only offered on the user's own post
        if (isMine) {
            // Every item clears showMenu first, so the menu closes before its action runs.
            DropdownMenuItem(text = { Text("编辑") }, onClick = {
                showMenu.value = false
                onEditPost.invoke(post.id)
            }, leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) })
            // Delete does not call a delete callback here. It only raises the flag for a
            // confirmation dialog.
            DropdownMenuItem(text = { Text("删除") }, onClick = {
                showMenu.value = false
                showDeleteDialog.value = true
            }, leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) })
        }
        DropdownMenuItem(text = { Text("分享") }, onClick = {
            showMenu.value = false
        }, leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) })
        // Block is offered only on other users' posts, so the menu shows either edit and delete or
        // block, never both.
        if (!isMine) {
            DropdownMenuItem(text = { Text("屏蔽") }, onClick = {
                showMenu.value = false
                onBlock.invoke()
            }, leadingIcon = { Icon(Icons.Default.Close, contentDescription = null) })
        }
        // Report is shown on every post, the user's own included.
        DropdownMenuItem(text = { Text("举报") }, onClick = {
            showMenu.value = false
            onReport.invoke()
        }, leadingIcon = { Icon(Icons.Default.Warning, contentDescription = null) })
    }
}
