package com.norbelix.reader.ui.screens.compose

private class EmojiPickerItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks up the item at the grid index; the index must be within items.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
