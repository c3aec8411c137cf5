/*
 * Builds the editor's top app bar, whose single action button either creates a new post or updates
 * an existing one through ComposeViewModel, chosen by isEditMode. The bar reads the editor's
 * shared state (text, linked book, picked images) and the view model's UiState, but writes none of
 * it. The button stays disabled while uiState reports isPublishing.
 */
package com.norbelix.reader.ui.screens.compose

import android.net.Uri
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.data.model.UserBook

/**
 * The opt-in is required because Material3's TopAppBar is marked experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ComposeTopBar(
    isEditMode: Boolean,
    onBack: () -> Unit,
    viewModel: ComposeViewModel,
    contentState: MutableState<String>,
    uiState: State<ComposeUiState>,
    selectedImages: SnapshotStateList<Uri>,
    selectedBookState: MutableState<UserBook?>
) {
    // The send button is enabled only when the text has a non-whitespace character and no publish
    // is running. A text such as "  \n" disables it, and so does isPublishing being true, which
    // ignores repeat taps during a send.
    TopAppBar(
        title = {
            ComposeTopBarTitle(isEditMode)
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The AutoMirrored arrow flips to point the other way in right-to-left layouts.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
        },
        actions = {
            Button(
                onClick = {
                    // Content and book are read when the button is clicked, not when it is composed
                    if (isEditMode) {
                        // bookId is null when no book is linked. toList() hands the view model a
                        // new list, so later changes to selectedImages don't alter what it
                        // received.
                        viewModel.updatePost(
                            content = contentState.value,
                            bookId = selectedBookState.value?.bookId,
                            imageUris = selectedImages.toList()
                        )
                    } else {
                        // Takes the same three arguments as the update call. Which call runs
                        // depends only on the isEditMode value this lambda was composed with.
                        viewModel.createPost(
                            content = contentState.value,
                            bookId = selectedBookState.value?.bookId,
                            imageUris = selectedImages.toList()
                        )
                    }
                },
                enabled = contentState.value.isNotBlank() && !uiState.value.isPublishing,
                modifier = Modifier
                    .padding(end = 12.dp)
                    .height(36.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 0.dp)
            ) {
                // The label is recomputed from uiState on each recomposition, so it follows the
                // publishing state as well as the mode.
                Text(
                    text = composeButtonText(uiState.value, isEditMode),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.background
        )
    )
}
