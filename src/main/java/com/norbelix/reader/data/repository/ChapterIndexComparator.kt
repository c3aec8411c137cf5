package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.entity.ChapterContentEntity

/**
 * 章节索引排序比较器（可复用的比较器）
 */
class ChapterIndexComparator : Comparator<ChapterContentEntity> {
    override fun compare(first: ChapterContentEntity, second: ChapterContentEntity): Int {
        // Ascending by chapterIndex. Ties return 0, which keeps input order under stable sorts.
        return compareValues(first.chapterIndex, second.chapterIndex)
    }
}
