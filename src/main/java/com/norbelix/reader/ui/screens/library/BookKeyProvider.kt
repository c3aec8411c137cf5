package com.norbelix.reader.ui.screens.library

// Maps a grid index to the key of the book at that index.
internal class BookKeyProvider(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Keys come from the book, not its position, so reordering keeps each book's key.
     */
    override operator fun invoke(index: Int): Any? = key(items[index])
}
