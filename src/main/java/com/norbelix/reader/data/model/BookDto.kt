/*
 * Holds a book record read through kotlinx.serialization and converts it into the local library
 * entity. Only id and title are required when decoding.
 */
package com.norbelix.reader.data.model

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import kotlinx.serialization.Serializable

/**
 * Any absent field takes its default when decoded: language "en", status "0", zero for rating and
 * the counts, null for the rest.
 */
@Serializable
data class BookDto(
    val id: Long,
    val title: String,
    val author: String? = null,
    val description: String? = null,
    val filePath: String? = null,
    val md5: String? = null,
    val fileSize: Long? = null,
    val coverUrl: String? = null,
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
    val isbn: String? = null,
    val totalPages: Int? = null,
    val status: String = "0",
    val titleZh: String? = null,
    val descriptionZh: String? = null
) {
    /**
     * Copies matching fields one to one but does not pass md5, fileSize or isbn. It stamps
     * lastUpdated with the current time in milliseconds, so two calls can yield entities that
     * differ only there.
     */
    fun toEntity(): LibraryBookEntity = LibraryBookEntity(
        id = id,
        title = title,
        author = author,
        coverUrl = coverUrl,
        description = description,
        descriptionZh = descriptionZh,
        titleZh = titleZh,
        filePath = filePath,
        language = language,
        categoryCode = categoryCode,
        difficultyLevel = difficultyLevel,
        tags = tags,
        rating = rating,
        ratingCount = ratingCount,
        viewCount = viewCount,
        downloadCount = downloadCount,
        publisher = publisher,
        publishDate = publishDate,
        totalPages = totalPages,
        status = status,
        lastUpdated = System.currentTimeMillis()
    )
}
