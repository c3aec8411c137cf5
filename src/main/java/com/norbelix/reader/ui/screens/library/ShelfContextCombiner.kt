package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.local.entity.UserShelfBookEntity

/**
 * 把两份书架记录合并成 bookId → UserShelfBookEntity。
 * 同一本书在两份中都出现时，后一份（wishlist）的记录覆盖前一份。
 */
internal object ShelfContextCombiner {
    /**
     * Duplicates within one list also resolve to the last entry; empty inputs give an empty map.
     */
    fun combine(
        bookshelf: List<UserShelfBookEntity>,
        wishlist: List<UserShelfBookEntity>,
    ): Map<Long, UserShelfBookEntity> =
        (bookshelf + wishlist).associateBy { it.bookId }
}
