package com.norbelix.reader.ui.screens.dictionary

/**
 * Returns null for every item; Compose then keys items by position.
 */
internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
