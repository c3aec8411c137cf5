/*
 * Orders books by viewCount, highest first, by passing the arguments to compareValues in swapped
 * order.
 */
package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.data.model.Book

private class ViewCountDescendingComparator : Comparator<Book> {
    override fun compare(o1: Book, o2: Book): Int = compareValues(o2.viewCount, o1.viewCount)
}
