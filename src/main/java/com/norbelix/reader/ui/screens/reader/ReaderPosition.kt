/*
 * Immutable record of where a book was last read, stamped with the construction time unless given.
 */
package com.norbelix.reader.ui.screens.reader

data class ReaderPosition(
    val bookId: Long,
    val chapterIndex: Int,
    val pageIndex: Int,
    val cfi: String?,
    val progress: Float,
    val lastReadAt: Long = System.currentTimeMillis(),
)
