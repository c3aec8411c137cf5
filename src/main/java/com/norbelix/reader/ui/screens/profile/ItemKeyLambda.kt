package com.norbelix.reader.ui.screens.profile

/**
 * Turns a list index into the key of the item at that index. The index must lie inside items.
 */
internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int) = key(items[index])
}
