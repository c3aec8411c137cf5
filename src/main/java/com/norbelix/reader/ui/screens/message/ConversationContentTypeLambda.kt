package com.norbelix.reader.ui.screens.message

import com.norbelix.reader.data.model.PrivateMessage

class ConversationContentTypeLambda(
    private val contentType: (PrivateMessage) -> Any?,
    private val items: List<PrivateMessage>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * index must lie within items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
