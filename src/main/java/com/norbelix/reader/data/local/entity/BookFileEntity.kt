package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 书籍文件存储表。
 * 将书籍文件内容以字节数组形式存储在数据库中。
 */
@Entity(tableName = "book_files")
data class BookFileEntity(
    @PrimaryKey
    val bookId: Long,
    val data: ByteArray,
    val fileSize: Long = data.size.toLong(),
    @ColumnInfo(name = "cachedAt") val timestamp: Long = System.currentTimeMillis()
)
