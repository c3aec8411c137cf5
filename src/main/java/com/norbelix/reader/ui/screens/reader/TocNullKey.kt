package com.norbelix.reader.ui.screens.reader

private class TocNullKey(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Touches the item for the index check; the content type is always null.
    override operator fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException here.
        items[index]
        return null
    }
}
