package com.norbelix.reader.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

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
    val categoryCode: String? = null,
    val difficultyLevel: String? = null,
    val tags: String? = null,
    val rating: Double = 0.0,
    val ratingCount: Int = 0,
    val viewCount: Long = 0,
    val downloadCount: Long = 0,
    val publisher: String? = null,
    val publishDate: String? = null,
    val totalPages: Int? = null,
    val status: String = "0",
    val lastUpdated: Long = System.currentTimeMillis()
)
