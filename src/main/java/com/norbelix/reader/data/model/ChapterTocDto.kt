/*
 * Serializable table-of-contents entry pairing a chapter number with its name; decoding requires
 * both fields.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChapterTocDto(
    val toChapter: Int,
    val tocChapterName: String,
)
