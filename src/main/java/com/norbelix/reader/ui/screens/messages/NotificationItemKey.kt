package com.norbelix.reader.ui.screens.messages

import com.norbelix.reader.data.model.NotificationItem

private class NotificationItemKey(
    private val key: (Int, NotificationItem) -> Any,
    private val items: List<NotificationItem>
) : (Int) -> Any {
    /**
     * Both index and item reach key; index must lie within items.
     */
    override fun invoke(index: Int) = key(index, items[index])
}
