package com.norbelix.reader.ui.screens.library

// Default content type of the book grid items: none.
internal object BookDefaultKey : Function1<Any?, Any?> {
    /**
     * Returning null for every item puts all book grid items in one content type.
     */
    override operator fun invoke(item: Any?): Any? = null
}
