/*
 * Bundles one query's search results with a fuzzy flag and the creation time in milliseconds.
 */
package com.norbelix.reader.data.cache

import com.norbelix.reader.data.model.WordSearchResult

data class SearchCacheEntry(
    val results: List<WordSearchResult>,
    val hasFuzzy: Boolean,
    val timestamp: Long = System.currentTimeMillis(),
)
