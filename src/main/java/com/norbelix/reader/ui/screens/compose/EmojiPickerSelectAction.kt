package com.norbelix.reader.ui.screens.compose

/**
 * Binds one emoji to the callback, so a cell's click handler takes no arguments.
 */
private class EmojiPickerSelectAction(
    private val onEmojiSelected: (String) -> Unit,
    private val emoji: String,
) : () -> Unit {
    override fun invoke() {
        onEmojiSelected(emoji)
    }
}
