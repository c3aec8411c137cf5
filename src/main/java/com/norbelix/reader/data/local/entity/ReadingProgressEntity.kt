package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 阅读进度缓存实体
 *
 * 本地阅读进度缓存，每本书一条进度记录。
 * sourceFormat 字段用于区分进度来源格式，默认为 "reflow"。
 */
@Entity(tableName = "reading_progress")
data class ReadingProgressEntity(
    @PrimaryKey
    @ColumnInfo(name = "book_id") val bookId: Long,                        // 书籍ID

    val cfi: String,                        // CFI 精确定位
    val progress: Float,                    // 阅读进度
    val chapterIndex: Int = 0,              // 当前章节索引
    val pageIndex: Int = 0,                 // 当前页索引
    val lastReadAt: Long = System.currentTimeMillis(),
    val sourceFormat: String = "reflow",    // 进度来源格式
    @ColumnInfo(name = "cloud_book_id") val cloudBookId: Long? = null           // 关联的云端书籍ID（可为空）
)
