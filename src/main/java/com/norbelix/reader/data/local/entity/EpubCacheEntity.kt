package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Epub local cache record. File path points to encrypted file on disk.
 */
@Entity(tableName = "epub_caches")
data class EpubCacheEntity(
    @PrimaryKey
    @ColumnInfo(name = "book_id") val bookId: Long,
    val encryptedFilePath: String,
    val cachedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "size_bytes") val fileSize: Long = 0L
)
