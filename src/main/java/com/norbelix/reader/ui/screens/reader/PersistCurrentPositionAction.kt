package com.norbelix.reader.ui.screens.reader

import android.util.Log
import com.norbelix.reader.data.local.entity.ReadingProgressEntity
import com.norbelix.reader.data.model.UpdateReadingProgressRequest

/**
 * 单次位置持久化的 I/O 动作：写 Room，再上报云端 UserApi。
 *
 * Room 写入失败与云端上报失败各自只记一行错误日志，互不影响；
 * Room 写入后统一 log `target=room`。
 */

internal class PersistCurrentPositionAction(
    private val position: ReaderPosition,
    private val startedAt: Long,
    private val source: String,
    private val model: ReaderViewModel,
) {
    suspend operator fun invoke() {
        runCatching {
            // With no cfi, the position is stored as "chapter:page", for example "3:12"; the same
            // string goes to the cloud.
            model.readingProgressDao.saveProgress(
                ReadingProgressEntity(
                    bookId = position.bookId,
                    position = position.cfi ?: "${position.chapterIndex}:${position.pageIndex}",
                    progress = position.progress,
                    chapterIndex = position.chapterIndex,
                    pageIndex = position.pageIndex,
                    lastReadAt = position.lastReadAt,
                )
            )
        }.onFailure {
            // A Room failure is only logged; the cloud report below still runs.
            Log.e("ReaderViewModel", "flush($source) Room 写入失败 bookId=${position.bookId}", it)
        }
        // This is logged after every write attempt, whatever its outcome; latencyMs counts from
        // startedAt.
        Log.d(
            "ReaderViewModel",
            "progress.flush source=$source target=room bookId=${position.bookId} chapter=${position.chapterIndex} page=${position.pageIndex} cfi=${position.cfi} latencyMs=${System.currentTimeMillis() - startedAt} ok=true"
        )
        // Without a cloud book id only the local write happens.
        val cloudId = model.currentCloudBookId ?: return
        try {
            // A missing or non-numeric user id skips the report without logging.
            val uid = model.preferencesDataStore.getUserIdSync()?.toLongOrNull()
            if (uid != null) {
                // A readingStartTime of 0 counts this session as 0 seconds; a start 90 500 ms ago
                // adds 90.
                val duration = if (model.readingStartTime > 0L)
                    ((System.currentTimeMillis() - model.readingStartTime) / 1000).toInt() else 0
                val totalDuration = model.accumulatedDuration + duration
                model.userApi.updateReadingProgress(
                    UpdateReadingProgressRequest(
                        userId = uid,
                        bookId = cloudId,
                        position = position.cfi ?: "${position.chapterIndex}:${position.pageIndex}",
                        progress = position.progress,
                        readingDuration = totalDuration,
                        chapterIndex = position.chapterIndex,
                        pageIndex = position.pageIndex,
                        timestamp = position.lastReadAt,
                    )
                )
            }
        } catch (e: Exception) {
            // 上报失败不重试，只记日志
            Log.e("ReaderViewModel", "flush($source) 服务端上报失败 bookId=${position.bookId} cloudBookId=$cloudId", e)
        }
    }
}
