/*
 * Caches search results per query in a TtlLruCache, so entries also expire after its default
 * 24-hour TTL. Every method normalizes the query the same way before touching the cache.
 */
package com.norbelix.reader.data.cache

import com.norbelix.reader.data.model.WordSearchResult

/**
 * LRU cache for search results. Key = normalized query.
 * Capacity: 500 entries.
 */
class SearchResultCache {
    private val cache = TtlLruCache<String, SearchCacheEntry>(500)

    suspend fun get(query: String): SearchCacheEntry? {
        // Trimming and lowercasing make "  Cat " and "cat" share one entry.
        val key = query.trim().lowercase()
        return cache.get(key)
    }

    suspend fun put(query: String, results: List<WordSearchResult>, hasFuzzy: Boolean = false) {
        val key = query.trim().lowercase()
        cache.put(key, SearchCacheEntry(results, hasFuzzy))
    }

    suspend fun invalidate(query: String) {
        val key = query.trim().lowercase()
        cache.invalidate(key)
    }

    suspend fun clear() = cache.clear()
}
