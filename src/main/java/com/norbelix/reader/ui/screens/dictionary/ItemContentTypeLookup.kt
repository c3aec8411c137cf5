package com.norbelix.reader.ui.screens.dictionary

/**
 * Like ItemKeyLookup, but yields the item's content type per index.
 */
internal class ItemContentTypeLookup<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
