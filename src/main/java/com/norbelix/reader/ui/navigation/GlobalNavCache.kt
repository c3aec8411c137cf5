package com.norbelix.reader.ui.navigation

import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * Thread-safe global navigation cache (singleton).
 *
 * Entries are stored by string key.
 * Uses LRU eviction when capacity or size estimate is exceeded.
 */
object GlobalNavCache {

    /**
     * With the fixed 50,000-byte estimate per entry, 100 entries total 5,000,000 bytes, a tenth of
     * the byte ceiling, so this count limit is the one that triggers eviction first.
     */
    private const val MAX_ENTRIES = 100
    private const val MAX_ESTIMATED_BYTES = 50L * 1024L * 1024L // 50MB
    private const val TAG = "GlobalNavCache"

    /** LRU ordered map: key -> entry. */
    private val map = LinkedHashMap<String, NavCacheEntry>(MAX_ENTRIES, 0.75f, true)

    /** Current estimated memory usage in bytes. */
    private var estimatedBytes = 0L

    /** Cache statistics. */
    private var hitCount = 0L
    private var missCount = 0L
    private var evictionCount = 0L

    private val lock = ReentrantReadWriteLock()

    /**
     * Retrieve an entry by key.
     *
     * @return NavCacheEntry or null if not cached
     */
    fun get(key: String): NavCacheEntry? {
        // Reordering the map and updating counters mutates state, so the write lock is needed
        return lock.write {
            val entry = map[key]
            if (entry != null) {
                // Move to end (most recently used)
                map.remove(key)
                map[key] = entry
                hitCount++
            } else {
                missCount++
            }
            entry
        }
    }

    /**
     * Store an entry in the cache.
     *
     * If capacity is exceeded, the least recently used entries are evicted.
     *
     * @param key Cache key
     * @param entry NavCacheEntry to store
     */
    fun put(key: String, entry: NavCacheEntry) {
        lock.write {
            // Remove existing entry if present
            if (map.containsKey(key)) {
                // Subtract before removing, because estimateSize reads the stored entry; dropping
                // the old entry first also keeps a same-key replacement from evicting another key.
                estimatedBytes -= estimateSize(map[key])
                map.remove(key)
            }

            // The loop below stops once the map is empty, so an entry larger than the byte ceiling
            // is still stored and leaves estimatedBytes above it.
            val entrySize = estimateSize(entry)

            // Evict until we have room
            while ((map.size >= MAX_ENTRIES || estimatedBytes + entrySize > MAX_ESTIMATED_BYTES)
                && map.isNotEmpty()) {
                // An access-order LinkedHashMap keeps the least recently used key first.
                val eldestKey = map.keys.first()
                estimatedBytes -= estimateSize(map[eldestKey])
                map.remove(eldestKey)
                evictionCount++
            }

            map[key] = entry
            estimatedBytes += entrySize

            logDebug("put: key=$key, size=${map.size}, estimatedBytes=$estimatedBytes")
        }
    }

    /**
     * Evict a specific entry by key.
     */
    fun evict(key: String) {
        lock.write {
            // An absent key estimates to 0 bytes, so evicting it leaves the total unchanged.
            estimatedBytes -= estimateSize(map[key])
            map.remove(key)
            logDebug("evict: key=$key, size=${map.size}")
        }
    }

    /**
     * Clear all entries from the cache.
     */
    fun clear() {
        lock.write {
            // Hit, miss and eviction counters are kept across a clear.
            map.clear()
            estimatedBytes = 0L
            logDebug("clear: cache cleared")
        }
    }

    /**
     * Get cache statistics.
     */
    fun getStats(): CacheStats {
        // Reading counters does not reorder the map, so the shared read lock is enough here.
        return lock.read {
            CacheStats(
                size = map.size,
                hitCount = hitCount,
                missCount = missCount,
                evictionCount = evictionCount,
            )
        }
    }

    /**
     * Generate a unique shared element tag for a transition.
     *
     * @param sourceRoute Source screen route
     * @param detailRoute Destination detail route
     * @param itemId Unique item identifier
     * @return Composite tag string
     */
    fun sharedTransitionTag(sourceRoute: String, detailRoute: String, itemId: String): String =
        "$sourceRoute-$detailRoute-$itemId"

    private fun logDebug(msg: String) {
        if (android.util.Log.isLoggable(TAG, android.util.Log.DEBUG)) {
            android.util.Log.d(TAG, msg)
        }
    }

    /**
     * Rough heuristic to estimate entry memory size.
     */
    private fun estimateSize(entry: NavCacheEntry?): Long {
        if (entry == null) return 0L
        // Estimate as a fixed cost per entry
        return 50000L
    }
}
