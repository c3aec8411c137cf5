package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding; only id and bookId are required.
 */
@Serializable
data class UserBook(
    val id: Long,
    val bookId: Long,
    val title: String = "",
    val author: String = "",
    val filePath: String = "",
    val progress: Float = 0f,
    val lastReadAt: String? = null,
    val currentCfi: String? = null,
    val readDuration: Int = 0,
    val isFinished: Boolean = false,
    val addedAt: String? = null,
    val downloadUrl: String? = null,
    val coverUrl: String? = null,
    val bookTitle: String? = null,
    val bookTitleZh: String? = null,
    val bookDescriptionZh: String? = null,
    val isLocalBook: Boolean = false,
    val coverLocalPath: String? = null,
    val totalChapters: Int = 0,
    val cloudCoverUrl: String? = null
) {
    /**
     * Display title respecting the given title preference; AUTO falls back to the auto logic.
     */
    fun getDisplayTitle(preference: TitleDisplay): String {
        return when (preference) {
            TitleDisplay.ORIGINAL -> bookTitle ?: title
            // Unlike displayTitle, a blank bookTitleZh is returned as it is here; only a null one
            // falls through to bookTitle and then title.
            TitleDisplay.CHINESE -> bookTitleZh ?: bookTitle ?: title
            TitleDisplay.AUTO -> displayTitle
        }
    }

    enum class TitleDisplay { AUTO, ORIGINAL, CHINESE }

    /**
     * Auto display: prefer a non-blank Chinese title, fall back to bookTitle, then title.
     */
    val displayTitle: String
        get() = bookTitleZh?.takeIf { it.isNotBlank() } ?: bookTitle ?: title
}
