/*
 * Serializable record of one text highlight: book, chapter, selected text, style and color are
 * required, while offsets, note, timestamp, page and quad range may stay null.
 */
package com.norbelix.reader.data.model

import kotlinx.serialization.Serializable

/**
 * Properties left at their defaults, such as coordSystem and sourceFormat, are omitted from output
 * under kotlinx.serialization's default Json configuration, and are filled back in when the fields
 * are absent on decode.
 */
@Serializable
data class HighlightUpsertRequest(
    val bookId: Long,
    val clientUuid: String,
    val chapterIndex: Int,
    val startOffsetInChapter: Int? = null,
    val endOffsetInChapter: Int? = null,
    val selectedText: String,
    val style: String,
    val color: String,
    val note: String? = null,
    val updatedAt: String? = null,
    val coordSystem: String = "flowable_text",
    val sourceFormat: String = "reflow",
    val pageIndex: Int? = null,
    val quadRange: String? = null
)
