package com.norbelix.reader.data.repository

private const val TAG = "PostRepository"

/**
 * 5 * 60 * 1000 = 300,000 ms.
 */
private const val FRESH_THRESHOLD_MS = 5 * 60 * 1000L // 5分钟

/**
 * 60 * 60 * 1000 = 3,600,000 ms.
 */
private const val STALE_THRESHOLD_MS = 60 * 60 * 1000L // 1小时

private const val MAX_CACHED_POSTS = 500
