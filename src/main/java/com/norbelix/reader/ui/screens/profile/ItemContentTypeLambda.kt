package com.norbelix.reader.ui.screens.profile

/**
 * Turns a list index into the content type of the item at that index. An out-of-range index
 * throws.
 */
internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int) = contentType(items[index])
}
