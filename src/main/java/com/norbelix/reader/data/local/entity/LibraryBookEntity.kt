/*
 * Room entity for the library_books table, keyed by id. Only id and title have no defaults, so a
 * row can be built from those two alone; the remaining fields fall back to null, zero, "en" or
 * "0".
 */
package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Several properties map to differently named columns (rating to rating_average, viewCount to
 * reading_count, lastUpdated to created_at), so raw SQL must use the column names. lastUpdated
 * defaults to the moment the object is created.
 */
@Entity(tableName = "library_books")
data class LibraryBookEntity(
    @PrimaryKey val id: Long,
    val title: String,
    val author: String? = null,
    val coverUrl: String? = null,
    val description: String? = null,
    val descriptionZh: String? = null,
    val titleZh: String? = null,
    val filePath: String? = null,
    val language: String = "en",
    @ColumnInfo(name = "category_code") val categoryCode: String? = null,
    @ColumnInfo(name = "difficulty_level") val difficultyLevel: String? = null,
    val tags: String? = null,
    @ColumnInfo(name = "rating_average") val rating: Double = 0.0,
    @ColumnInfo(name = "rating_count") val ratingCount: Int = 0,
    @ColumnInfo(name = "reading_count") val viewCount: Long = 0,
    val downloadCount: Long = 0,
    val publisher: String? = null,
    val publishDate: String? = null,
    val totalPages: Int? = null,
    val status: String = "0",
    @ColumnInfo(name = "created_at") val lastUpdated: Long = System.currentTimeMillis()
)
