package com.norbelix.reader.ui.screens.library

// Maps an item index to the content type of the category at that index.
internal class CategoryContentTypeProvider(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * The item is looked up by index, so an out-of-range index throws.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
