package com.norbelix.reader.ui.screens.bookshelf

import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.UserBook

import java.time.Instant

/**
 * bookId fills both id and bookId, so the two always match for shelf entries.
 */
fun UserShelfBookEntity.toUserBook(): UserBook = UserBook(
    id = bookId,
    bookId = bookId,
    bookTitle = title,
    bookAuthor = author,
    bookCoverUrl = "",
    progress = progress,
    lastReadAt = lastReadAt?.let { formatTimestamp(it) },
    currentCfi = currentCfi,
    readDuration = readDuration,
    isFinished = isFinished,
    addedAt = addedAt.toString(),
    _bookCoverUrl = coverUrl,
    _bookTitle = bookTitle,
    _bookTitleZh = bookTitleZh,
    _bookDescZh = descriptionZh,
    _isLocalBook = isLocalBook,
    _coverLocalPath = coverLocalPath,
    _bookTotalChapters = totalChapters,
    _cloudCoverUrl = cloudCoverUrl
)

// Formats an epoch-millisecond timestamp as ISO-8601, falling back to the raw number.
private fun formatTimestamp(timestamp: Long): String {
    // For example, 1000 ms becomes "1970-01-01T00:00:01Z" (UTC, ISO-8601).
    return try {
        Instant.ofEpochMilli(timestamp).toString()
    } catch (e: Exception) {
        timestamp.toString()
    }
}
