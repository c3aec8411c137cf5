package com.norbelix.reader.ui.screens.messages

import com.norbelix.reader.data.model.NotificationItem

private class NotificationItemContentType(
    private val items: List<NotificationItem>
) : (Int) -> Any? {
    // Every item uses the default content type.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, though the item is not used.
        items[index]
        return null
    }
}
