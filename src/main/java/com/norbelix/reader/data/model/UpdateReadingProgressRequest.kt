/*
 * Serializable payload holding one user's reading position in one book; chapter and page default
 * to 0, and lastReadAt defaults to null.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateReadingProgressRequest(
    val userId: Long,
    val bookId: Long,
    val cfi: String,
    val progress: Float,
    val duration: Int,
    val chapterIndex: Int = 0,
    val pageIndex: Int = 0,
    val lastReadAt: Long? = null
)
