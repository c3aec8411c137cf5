package com.norbelix.reader.data.local.entity

/**
 * Equality compares every field, timestamps included; defaulted createdAt and updatedAt come from
 * two separate clock reads, so they can differ.
 */
data class HighlightEntity(
    val userId: Long,
    val bookId: Long,
    val clientUuid: String,
    val chapterIndex: Int,
    val startOffsetInChapter: Int? = null,
    val endOffsetInChapter: Int? = null,
    val selectedText: String,
    val style: String,
    val color: String,
    val note: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val deletedAt: Long? = null,
    val coordSystem: String = "flowable_text",
    val sourceFormat: String = "reflow",
    val pageIndex: Int? = null,
    val quadRange: String? = null,
    val cloudBookId: Long? = null
)
