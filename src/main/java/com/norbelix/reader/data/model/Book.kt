/*
 * Book holds one library title's metadata as an immutable value, built from a stored
 * LibraryBookEntity by the companion factory. Most fields have defaults, so only id and title must
 * be given. The computed display properties choose Chinese text when it is non-blank and fall back
 * to the original text otherwise.
 */
package com.norbelix.reader.data.model

import com.norbelix.reader.data.local.entity.LibraryBookEntity

/**
 * 图书领域模型
 */
data class Book(
    val id: Long,
    val title: String,
    val titleZh: String? = null,
    val author: String? = null,
    val coverUrl: String? = null,
    val description: String? = null,
    val descriptionZh: String? = null,
    val language: String = "en",
    val categoryCode: String? = null,
    val rating: Double = 0.0,
    val ratingCount: Int = 0,
    val viewCount: Long = 0,
    val difficultyLevel: String? = null,
    val tags: List<String> = emptyList(),
    val publisher: String? = null
) {
    companion object {
        /**
         * Copies each entity field across unchanged except tags, which is a comma-separated
         * string. It is split, each piece is trimmed, and blank pieces are dropped, so "a, ,b "
         * becomes ["a", "b"]. A null tags value gives an empty list.
         */
        fun fromEntity(entity: LibraryBookEntity): Book {
            return Book(
                id = entity.id,
                title = entity.title,
                titleZh = entity.titleZh,
                author = entity.author,
                coverUrl = entity.coverUrl,
                description = entity.description,
                descriptionZh = entity.descriptionZh,
                language = entity.language,
                categoryCode = entity.categoryCode,
                rating = entity.rating,
                ratingCount = entity.ratingCount,
                viewCount = entity.viewCount,
                difficultyLevel = entity.difficultyLevel,
                tags = entity.tags?.split(",")?.map { it.trim() }?.filter { it.isNotBlank() } ?: emptyList(),
                publisher = entity.publisher
            )
        }
    }

    /** Prefers the Chinese title over the original title for display */
    val displayTitle: String
        get() = titleZh?.takeIf { it.isNotBlank() } ?: title

    /** Prefers the Chinese description over the original description for display */
    val displayDescription: String
        get() = descriptionZh?.takeIf { it.isNotBlank() } ?: description ?: ""
}
