/*
 * Groups a numeric id, a title and a content string into one kotlinx-serializable result.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChapterContentResult(
    val id: Long,
    val title: String,
    val content: String
)
