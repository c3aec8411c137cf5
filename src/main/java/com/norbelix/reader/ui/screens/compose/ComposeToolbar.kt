/*
 * Lays out the post editor's tool row: three buttons on the left and a live length counter for the
 * text on the right. The buttons do no work themselves. They only write into state objects the
 * caller owns: the image button starts the caller's picker launcher, and the emoji and book
 * buttons only set show-flags to true. The book button also reads the selected-book state to mark
 * itself active, and the counter recomposes whenever contentState changes.
 */
package com.norbelix.reader.ui.screens.compose

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.SentimentSatisfied
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.data.model.UserBook

@Composable
internal fun ComposeToolbar(
    imagePickerLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
    showEmojiPickerState: MutableState<Boolean>,
    selectedBookState: MutableState<UserBook?>,
    showBookPickerState: MutableState<Boolean>,
    contentState: MutableState<String>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        EditorToolButton(
            icon = Icons.Outlined.AddPhotoAlternate,
            label = "添加图片",
            onClick = { imagePickerLauncher.launch("image/*") }
        )
        EditorToolButton(
            icon = Icons.Outlined.SentimentSatisfied,
            label = "添加表情",
            onClick = { showEmojiPickerState.value = true }
        )
        // isActive is true only while a book is linked, so a null selection leaves the button in
        // its plain look.
        EditorToolButton(
            icon = Icons.Outlined.AutoStories,
            label = "关联书籍",
            isActive = selectedBookState.value != null,
            onClick = { showBookPickerState.value = true }
        )

        // Weight 1f takes all leftover row width, which pushes the counter to the right edge.
        Spacer(modifier = Modifier.weight(1f))

        // String.length counts UTF-16 units, so "hi😀" shows 4, not 3.
        Text(
            text = contentState.value.length.toString(),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            fontSize = 12.sp
        )
    }
}
