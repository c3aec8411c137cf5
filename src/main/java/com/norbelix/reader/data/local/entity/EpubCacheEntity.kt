package com.norbelix.reader.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Epub local cache record. File path points to encrypted file on disk.
 */
@Entity(tableName = "epub_cache")
data class EpubCacheEntity(
    @PrimaryKey
    val bookId: Long,
    val encryptedFilePath: String,
    val cachedAt: Long = System.currentTimeMillis(),
    val fileSize: Long = 0L
)
