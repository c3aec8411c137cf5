package com.norbelix.reader.ui.screens.compose

private class EmojiPickerItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Content type lookup by index; the index must be within items.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
