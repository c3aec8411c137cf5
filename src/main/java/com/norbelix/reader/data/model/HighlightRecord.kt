/*
 * Models a stored highlight and checks whether half-open character ranges overlap. Style and color
 * stay raw strings, with style mapped to an enum when read, and a non-null deletedAt marks the
 * record as deleted.
 */
package com.norbelix.reader.data.model

import com.norbelix.reader.ui.screens.reader.render.HighlightStyle
import kotlinx.serialization.Serializable

/**
 * 半开区间 [start, end) 是否重叠；相邻不重叠。
 */
fun highlightRangesIntersect(aStart: Int, aEnd: Int, bStart: Int, bEnd: Int): Boolean {
    // Example: [2,5) and [5,8) give 2 < 8 true but 5 < 5 false, so they do not overlap.
    return aStart < bEnd && bStart < aEnd
}

@Serializable
data class HighlightRecord(
    val id: Long = 0,
    val userId: Long? = null,
    val bookId: Long,
    val clientUuid: String,
    val chapterIndex: Int,
    val startOffsetInChapter: Int? = null,
    val endOffsetInChapter: Int? = null,
    val selectedText: String,
    val style: String,
    val color: String,
    val note: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val deletedAt: String? = null,
    val coordSystem: String = "flowable_text",
    val sourceFormat: String = "reflow",
    val pageIndex: Int? = null,
    val quadRange: String? = null
) {
    fun getStyleEnum(): HighlightStyle = try {
        HighlightStyle.valueOf(style)
    } catch (e: Throwable) {
        // A style string that is not an exact enum name falls back to MARKER instead of throwing.
        HighlightStyle.MARKER
    }

    fun isDeleted(): Boolean = deletedAt != null
}
