/*
 * Holds a user's reading position and progress for a book as a serializable value.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any of these keys.
 */
@Serializable
data class UserReadingProgress(
    val id: Long? = null,
    val userId: Long? = null,
    val bookId: Long? = null,
    val chapterIndex: Int = 0,
    val pageIndex: Int = 0,
    val currentCfi: String? = null,
    val progress: Float = 0f,
    val readDuration: Int = 0,
    val isFinished: Boolean = false,
    val lastReadAt: String? = null
)
