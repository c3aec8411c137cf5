/*
 * Room table row for a highlight within one user's book, holding the selected text, its style and
 * color, an optional note, timestamps, and optional positions given either as chapter offsets or
 * as page index and quad data.
 */
package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The composite key lets one client_uuid recur across users or books; both indices lead with user
 * and book, then chapter or update time.
 */
@Entity(
    tableName = "highlights",
    primaryKeys = ["user_id", "book_id", "client_uuid"],
    indices = [
        Index(value = ["user_id", "book_id", "chapterIndex"]),
        Index(value = ["user_id", "book_id", "updated_at"])
    ]
)
/**
 * createdAt and updatedAt default to the clock at construction, so copy() keeps the old updatedAt
 * unless it is passed explicitly.
 */
data class HighlightEntity(
    @ColumnInfo(name = "user_id") val userId: Long,
    @ColumnInfo(name = "book_id") val bookId: Long,
    @ColumnInfo(name = "client_uuid") val clientUuid: String,
    val chapterIndex: Int,
    val startOffsetInChapter: Int? = null,
    val endOffsetInChapter: Int? = null,
    val selectedText: String,
    val style: String,
    val color: String,
    val note: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "deleted_at") val deletedAt: Long? = null,
    val coordSystem: String = "flowable_text",
    val sourceFormat: String = "reflow",
    val pageIndex: Int? = null,
    val quadRange: String? = null,
    @ColumnInfo(name = "cloud_book_id") val cloudBookId: Long? = null
)
