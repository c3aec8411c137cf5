package com.norbelix.reader.data.repository

import kotlin.collections.Grouping

/**
 * 按字符串自身分组（每个元素即其键）
 */
class DifficultyModeGrouping(
    private val source: Iterable<String>
) : Grouping<String, String> {

    override fun sourceIterator(): Iterator<String> {
        return source.iterator()
    }

    override fun keyOf(element: String): String {
        // Each string is its own key, so eachCount() tallies duplicate strings.
        return element
    }
}
