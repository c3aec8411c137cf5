/*
 * Loads values on a background IO scope and keeps them in a map guarded by the map's own lock, so
 * callers can later read a result by key or drop all results.
 */
package com.norbelix.reader.ui.performance

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 数据预加载器
 * 在页面显示前预加载数据，减少等待时间
 */
class DataPreloader<T> {

    private val preloadScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val cache = mutableMapOf<String, T>()

    /**
     * 预加载数据
     * @param key 缓存 key
     * @param loader 数据加载函数
     */
    fun preload(key: String, loader: suspend () -> T) {
        // Only a stored result blocks a new load, so two calls made before the first load finishes
        // each launch a load.
        if (synchronized(cache) { cache.containsKey(key) }) return

        preloadScope.launch {
            try {
                val data = loader()
                synchronized(cache) {
                    cache[key] = data
                }
            } catch (e: Exception) {
                // 预加载失败不影响主流程
            }
        }
    }

    /**
     * 获取预加载的数据
     */
    fun get(key: String): T? {
        return synchronized(cache) { cache[key] }
    }

    /**
     * 清除缓存
     */
    fun clear() {
        synchronized(cache) { cache.clear() }
    }
}
