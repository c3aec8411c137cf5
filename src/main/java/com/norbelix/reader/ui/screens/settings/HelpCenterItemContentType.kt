package com.norbelix.reader.ui.screens.settings

import kotlin.jvm.internal.Lambda

class HelpCenterItemContentType(
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * Every index yields a null content type; an out-of-range index still throws.
     */
    override operator fun invoke(index: Int): Any? {
        val item = items.get(index)
        return null
    }
}
