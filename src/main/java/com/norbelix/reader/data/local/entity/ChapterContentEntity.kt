package com.norbelix.reader.data.local.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * 章节内容缓存表。
 * chapterTitle、chapterLevel、tocAnchor 保存该章节的目录信息。
 */
@Entity(
    tableName = "chapter_contents",
    primaryKeys = ["bookId", "chapterIndex"],
    indices = [Index(value = ["bookId"])]
)
/**
 * The key (bookId, chapterIndex) allows one cached row per chapter; a repeated pair conflicts with
 * the existing row.
 */
data class ChapterContentEntity(
    val bookId: Long,
    val chapterIndex: Int,
    val contentJson: String,
    val cachedAt: Long = System.currentTimeMillis(),
    val chapterTitle: String? = null,
    val chapterLevel: Int? = null,
    val tocAnchor: String? = null
)
