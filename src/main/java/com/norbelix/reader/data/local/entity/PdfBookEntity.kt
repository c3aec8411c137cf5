package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * PDF 书籍大纲缓存实体
 */
@Entity(tableName = "pdf_books")
data class PdfBookEntity(
    @PrimaryKey
    @ColumnInfo(name = "book_id") val bookId: Long,
    val title: String,
    val author: String? = null,
    val totalPages: Int = 0,
    val outlineJson: String? = null,
    val coverUrl: String? = null,
    val cachedAt: Long = System.currentTimeMillis()
)
