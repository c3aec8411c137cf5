package com.norbelix.reader.ui.screens.library

// Default content type of the category items: none.
internal object CategoryDefaultKey : Function1<Any?, Any?> {
    /**
     * Returning null for every item gives all category items one content type.
     */
    override operator fun invoke(item: Any?): Any? = null
}
