package com.norbelix.reader.ui.screens.reader

class VerticalReaderItemType(
    private val items: List<ReaderPageItem>
) : (Int) -> Any? {
    // No content type is assigned; the lookup only validates the index
    override fun invoke(index: Int): Any? {
        items[index]
        // Null is the same as giving no content type at all.
        return null
    }
}
