/*
 * Serializable chapter record; chapterOrder defaults to null, so input lacking that field still
 * decodes.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChapterInfo(
    val id: Long,
    val title: String,
    val chapterOrder: Int? = null,
)
