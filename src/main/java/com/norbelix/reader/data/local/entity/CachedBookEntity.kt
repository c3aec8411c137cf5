package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 在线书籍本地缓存记录。
 * 记录已下载到本地的在线书籍元数据和文件路径。
 */
@Entity(tableName = "cached_books")
data class CachedBookEntity(
    @PrimaryKey
    val id: Long,
    val title: String,
    val author: String,
    val filePath: String,
    val coverUrl: String? = null,
    val downloadUrl: String,
    @ColumnInfo(name = "cached_at") val timestamp: Long = System.currentTimeMillis()
)
