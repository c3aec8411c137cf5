package com.norbelix.reader.data.local.entity

import androidx.room.Entity
import androidx.room.Fts4

/**
 * library_books 的 FTS4 索引（外部内容表），rowid 即 library_books.id。
 */
@Fts4(contentEntity = LibraryBookEntity::class)
@Entity(tableName = "library_books_fts")
data class LibraryBookFtsEntity(
    val title: String,
    val titleZh: String?,
    val author: String?,
    val publisher: String?
)
