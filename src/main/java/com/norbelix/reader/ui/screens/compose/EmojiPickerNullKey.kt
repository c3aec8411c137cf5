package com.norbelix.reader.ui.screens.compose

/** 表情网格条目的默认 key：始终为 null。 */
private object EmojiPickerNullKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item gets a null key.
     */
    override fun invoke(p1: Any?): Any? = null
}
