package com.norbelix.reader.ui.screens.library

// Maps an item index to the key of the category at that index.
internal class CategoryKeyProvider(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws rather than returning null.
     */
    override operator fun invoke(index: Int): Any? = key(items[index])
}
