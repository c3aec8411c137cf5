/*
 * Serializable chapter list for a book; every field has a default, so keys missing from the input
 * decode as zero or empty.
 */
package com.norbelix.reader.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PdfReflowChapterListDto(
    val bookId: Long = 0,
    val chapters: List<Item> = emptyList()
) {
    /**
     * One chapter, with its page span and word count.
     */
    @Serializable
    data class Item(
        val chapterIndex: Int = 0,
        val title: String = "",
        val startPage: Int = 0,
        val endPage: Int = 0,
        val wordCount: Int = 0
    )
}
