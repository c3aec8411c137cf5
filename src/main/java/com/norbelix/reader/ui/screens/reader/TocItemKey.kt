package com.norbelix.reader.ui.screens.reader

private class TocItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Throws for an index outside items before key is called.
     */
    override operator fun invoke(index: Int) = key(index, items[index])
}
