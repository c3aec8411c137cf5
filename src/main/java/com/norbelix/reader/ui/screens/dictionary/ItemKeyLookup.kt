package com.norbelix.reader.ui.screens.dictionary

/**
 * Maps an index to its item's key; index must be within items.
 */
internal class ItemKeyLookup<T>(private val key: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
