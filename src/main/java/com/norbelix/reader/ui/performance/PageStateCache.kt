/*
 * Keeps up to eight values by key and evicts the least recently used. accessOrder lists keys from
 * oldest to newest use and is updated on every hit and every put.
 */
package com.norbelix.reader.ui.performance

class PageStateCache<T : Any> {
    
    private val cache = mutableMapOf<String, T>()
    private val maxCacheSize = 8
    private val accessOrder = mutableListOf<String>()
    
    fun get(key: String): T? {
        val value = cache[key]
        if (value != null) {
            accessOrder.remove(key)
            accessOrder.add(key)
        }
        return value
    }
    
    fun put(key: String, value: T) {
        // Evict the least recently used entry when full
        if (cache.size >= maxCacheSize && key !in cache) {
            val oldestKey = accessOrder.firstOrNull()
            if (oldestKey != null) {
                cache.remove(oldestKey)
                accessOrder.remove(oldestKey)
            }
        }
        cache[key] = value
        accessOrder.remove(key)
        accessOrder.add(key)
    }
    
    fun remove(key: String) {
        cache.remove(key)
        accessOrder.remove(key)
    }
    
    fun clear() {
        cache.clear()
        accessOrder.clear()
    }
    
    fun size(): Int = cache.size
}
