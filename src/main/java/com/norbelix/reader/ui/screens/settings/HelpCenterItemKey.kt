package com.norbelix.reader.ui.screens.settings

import kotlin.jvm.internal.Lambda

class HelpCenterItemKey(
    private val key: Function2<Int?, Any?, Any?>,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override operator fun invoke(it: Int): Any? {
        // Passes the boxed index and its item to key; an out-of-range index throws.
        return key.invoke(Integer.valueOf(it), items.get(it))
    }
}
