package com.norbelix.reader.ui.screens.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every pick appends to the end of the text, then closes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class ComposeScreenEmojiSheet(
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val content: MutableState<String>,
    private val showEmojiPicker: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        EmojiPickerContent(
            onEmojiSelected = { emoji ->
                content.value = content.value + emoji
                scope.launch {
                    // hide() suspends until the sheet has animated away, so the flag is cleared
                    // only afterwards.
                    sheetState.hide()
                    showEmojiPicker.value = false
                }
            },
        )
    }
}
