package com.norbelix.reader.ui.navigation

import kotlinx.serialization.Serializable

/**
 * Lightweight display cache for card metadata. Every field is optional; the companion factories
 * fill only the fields that belong to one kind of card.
 */
@Serializable
data class NavCacheEntry(
    // Book card metadata
    val bookId: String? = null,
    val title: String? = null,
    val author: String? = null,
    val coverUrl: String? = null,
    val progress: Float? = null,
    val lastReadAt: String? = null,

    // Vocabulary word card metadata
    val wordId: Long? = null,
    val word: String? = null,
    val translation: String? = null,
    val memoryStrength: Int? = null,

    // User card metadata
    val userId: String? = null,
    val username: String? = null,
    val avatar: String? = null,
    val bio: String? = null,

    // Post card metadata
    val postId: Long? = null,
    val content: String? = null,
    val createdAt: String? = null,
) {
    /**
     * Each factory requires the id and main label as non-null, although the class allows null
     * everywhere, and leaves every field of the other card kinds null.
     */
    companion object {
        /**
         * Progress and last-read time default to null when omitted.
         */
        fun forBook(
            bookId: String,
            title: String,
            author: String?,
            coverUrl: String?,
            progress: Float? = null,
            lastReadAt: String? = null,
        ) = NavCacheEntry(
            bookId = bookId, title = title, author = author,
            coverUrl = coverUrl, progress = progress, lastReadAt = lastReadAt,
        )

        /**
         * Memory strength is required here, so entries from this factory always carry it, even
         * when the translation is null.
         */
        fun forVocabularyWord(
            wordId: Long,
            word: String,
            translation: String?,
            memoryStrength: Int,
        ) = NavCacheEntry(
            wordId = wordId, word = word, translation = translation,
            memoryStrength = memoryStrength,
        )

        fun forUser(
            userId: String,
            username: String,
            avatar: String?,
            bio: String? = null,
        ) = NavCacheEntry(
            userId = userId, username = username, avatar = avatar, bio = bio,
        )
    }
}
