package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.data.model.HighlightRecord
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId

private fun HighlightRecord.toEntity(
    userId: Long,
    localBookId: Long,
    cloudBookId: Long?,
): HighlightEntity {
    // A missing or unparseable creation time falls back to now. A missing update time falls back
    // to the creation time. The deletion time stays null.
    val createdMillis = parseTimeToMillis(createdAt) ?: System.currentTimeMillis()
    val updatedMillis = parseTimeToMillis(updatedAt) ?: createdMillis
    val deletedMillis = parseTimeToMillis(deletedAt)
    return HighlightEntity(
        userId = userId,
        bookId = localBookId,
        clientUuid = clientUuid,
        chapterIndex = chapterIndex,
        startOffsetInChapter = startOffsetInChapter,
        endOffsetInChapter = endOffsetInChapter,
        selectedText = selectedText,
        style = style,
        color = color,
        note = note,
        createdAt = createdMillis,
        updatedAt = updatedMillis,
        deletedAt = deletedMillis,
        coordSystem = coordSystem,
        sourceFormat = sourceFormat,
        pageIndex = pageIndex,
        quadRange = quadRange,
        cloudBookId = cloudBookId,
    )
}

/**
 * Tries, in order: epoch millis digits, then a local date-time, then an offset date-time, then an
 * ISO instant. Returns null if none of them parse.
 */
private fun parseTimeToMillis(raw: String?): Long? {
    if (raw.isNullOrBlank()) return null
    raw.toLongOrNull()?.let { return it }
    // A space separator is accepted, as in "yyyy-MM-dd HH:mm:ss". The value is read in the
    // device's time zone.
    runCatching { LocalDateTime.parse(raw.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        .getOrNull()?.let { return it }
    runCatching { OffsetDateTime.parse(raw).toInstant().toEpochMilli() }
        .getOrNull()?.let { return it }
    runCatching { Instant.parse(raw).toEpochMilli() }
        .getOrNull()?.let { return it }
    return null
}
