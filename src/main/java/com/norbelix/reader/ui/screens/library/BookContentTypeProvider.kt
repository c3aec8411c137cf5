package com.norbelix.reader.ui.screens.library

// Maps a grid index to the content type of the book at that index.
internal class BookContentTypeProvider(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * The content type comes from the book at the index, and an out-of-range index throws.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
