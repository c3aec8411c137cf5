/*
 * Room entity that caches one chapter's content per book, keyed by book id and chapter index
 * together, with a book_id index for per-book queries.
 */
package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * 章节内容缓存表。
 * chapterTitle、chapterLevel、tocAnchor 保存该章节的目录信息。
 */
@Entity(
    tableName = "cached_chapter_contents",
    primaryKeys = ["book_id", "chapter_index"],
    indices = [Index(value = ["book_id"])]
)
/**
 * The composite key allows one row per book and chapter pair; cachedAt defaults to the
 * construction time in epoch milliseconds.
 */
data class ChapterContentEntity(
    @ColumnInfo(name = "book_id") val bookId: Long,
    @ColumnInfo(name = "chapter_index") val chapterIndex: Int,
    val contentJson: String,
    @ColumnInfo(name = "cached_at") val cachedAt: Long = System.currentTimeMillis(),
    val chapterTitle: String? = null,
    val chapterLevel: Int? = null,
    val tocAnchor: String? = null
)
