/*
 * Adds a time-to-live to android.util.LruCache: each value is stored with its insertion time. One
 * Mutex serializes every operation. Expiry is checked lazily in get, so stale entries keep taking
 * capacity until they are read or evicted.
 */
package com.norbelix.reader.data.cache

import android.util.LruCache
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Thread-safe TTL-aware LRU cache with coroutine-safe access.
 *
 * @param maxSize Maximum number of entries before eviction
 * @property ttlMillis Time-to-live in milliseconds (default: 24 hours)
 */
class TtlLruCache<K, V>(
    maxSize: Int,
    private val ttlMillis: Long = 24 * 60 * 60 * 1000L, // 24 hours
) {
    private val cache: LruCache<K, CacheEntry<V>> = object : LruCache<K, CacheEntry<V>>(maxSize) {
        // Each entry counts as 1, so maxSize is an entry count. For example, 500 means 500 entries
        // whatever their size.
        override fun sizeOf(key: K, value: CacheEntry<V>): Int = 1
    }
    private val mutex = Mutex()

    private data class CacheEntry<V>(
        val value: V,
        val timestamp: Long,
    )

    suspend fun get(key: K): V? = mutex.withLock {
        val entry = cache.get(key) ?: return null
        val age = System.currentTimeMillis() - entry.timestamp
        // An entry exactly ttlMillis old is still returned; only strictly older ones expire.
        return if (age > ttlMillis) {
            cache.remove(key)
            null // expired
        } else {
            entry.value
        }
    }

    suspend fun put(key: K, value: V) {
        mutex.withLock {
            // Re-putting a key resets its timestamp and restarts its TTL.
            cache.put(key, CacheEntry(value, System.currentTimeMillis()))
        }
    }

    suspend fun invalidate(key: K) {
        mutex.withLock {
            cache.remove(key)
        }
    }

    suspend fun clear() = mutex.withLock {
        cache.evictAll()
    }
}
