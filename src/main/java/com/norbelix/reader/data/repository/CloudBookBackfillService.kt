/*
 * Rewrites the highlights and reading progress stored under a local book id so they point to a
 * cloud book id. It runs one backfill query per DAO and returns the sum of their affected row
 * counts.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.local.db.HighlightDao
import com.norbelix.reader.data.local.db.ReadingProgressDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * CloudBookBackfillService — 云端 bookId 补写服务
 *
 * 职责：将本地 bookId 对应的高亮与阅读进度补写为云端 cloudBookId。
 */
@Singleton
class CloudBookBackfillService @Inject constructor(
    private val highlightDao: HighlightDao,
    private val readingProgressDao: ReadingProgressDao
) {
    /** 补写高亮与阅读进度，返回受影响的总行数；任一 id 为 0 时跳过 */
    suspend fun backfillAll(bookId: Long, cloudBookId: Long): Int {
        if (bookId == 0L || cloudBookId == 0L) {
            Log.w(TAG, "backfillAll 跳过：bookId 或 cloudBookId 为 0")
            return 0
        }
        val highlights = highlightDao.backfillCloudBookId(bookId, cloudBookId)
        // Progress is updated after highlights. An exception from either call propagates to the
        // caller.
        val progress = readingProgressDao.backfillCloudBookId(bookId, cloudBookId)
        Log.i(TAG, "backfill bookId=$bookId → cloudBookId=$cloudBookId, highlights=$highlights 行, progress=$progress 行")
        return highlights + progress
    }

    companion object {
        private const val TAG = "CloudBookBackfill"
    }
}
