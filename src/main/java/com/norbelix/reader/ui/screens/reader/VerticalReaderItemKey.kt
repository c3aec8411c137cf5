/*
 * Derives each index's list key from the key function, given the index and its page item.
 */
package com.norbelix.reader.ui.screens.reader

class VerticalReaderItemKey(
    private val key: (Int, ReaderPageItem) -> Any,
    private val items: List<ReaderPageItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
