/*
 * Uploads the local books that the shelf DAO reports as stale to the cloud, running as a
 * WorkManager coroutine job. doWork scans the DAO and takes at most MAX_BOOKS_PER_RUN candidates.
 * It maps each one to an upload format with mapSourceFormatForUpload and hands its file to
 * ContentUploadService.upload, counting attempts and successes. Those two counts and the candidate
 * total decide the result: a fully attempted batch with no success asks for retry, and anything
 * else ends as success.
 */
package com.norbelix.reader.work

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.repository.ContentUploadService
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File

/**
 * 书籍上传存量补传 Worker。
 *
 * **设计**：
 * - 通过 [UserShelfBookDao.getStaleLocalParsedBooks] 扫描待补传的 local-parsed 书
 * - 单批最多 [MAX_BOOKS_PER_RUN] 本
 * - 调 [ContentUploadService.upload] 上传本地文件到云端
 *
 * **失败语义**：
 * - 扫描失败时返回 [Result.retry]
 * - 单本失败不影响其他本（每本单独 catch Exception）
 * - 候选已全部尝试且成功数低于 [MIN_SUCCESS_TO_AVOID_RETRY] 时返回 [Result.retry]
 */
@HiltWorker
class CloudBookUploadWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val userShelfBookDao: UserShelfBookDao,
    private val contentUploadService: ContentUploadService
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // A scan failure returns before any upload is attempted, so nothing is counted and
        // WorkManager reschedules the whole run.
        val pendingBooks = try {
            userShelfBookDao.getStaleLocalParsedBooks()
        } catch (e: Exception) {
            Log.e(TAG, "扫描 local-parsed 书失败，稍后重试", e)
            return Result.retry()
        }

        // An empty scan is reported as success rather than retry, so an idle periodic run does not
        // enter backoff.
        if (pendingBooks.isEmpty()) {
            Log.d(TAG, "无 local-parsed 待补传书，本次空跑成功")
            return Result.success()
        }

        Log.i(TAG, "发现 ${pendingBooks.size} 本 local-parsed 待补传，本次最多处理 $MAX_BOOKS_PER_RUN 本")
        var processed = 0
        var succeeded = 0
        // Only the first MAX_BOOKS_PER_RUN candidates, in the order the DAO returns them, are
        // tried; the rest wait for a later run.
        for (entity in pendingBooks.take(MAX_BOOKS_PER_RUN)) {
            // processed is incremented before the path check, so a book with no epubFilePath still
            // counts as attempted even though it can never succeed.
            processed++
            val path = entity.epubFilePath ?: continue
            val file = File(path)
            
            try {
                // 根据 UserShelfBook.sourceFormat + 文件扩展名映射到上传格式：epub / txt / pdf
                val uploadFormat = mapSourceFormatForUpload(
                    roomSourceFormat = entity.sourceFormat,
                    sourcePath = path
                )
                // A null id counts as not uploaded but is not an error; only a thrown exception
                // reaches the catch below, and in both cases the loop moves on to the next book.
                val cloudBookId = contentUploadService.upload(
                    bookId = entity.bookId,
                    sourceFile = file,
                    sourceFormat = uploadFormat,
                    title = entity.title,
                    author = entity.author
                )
                if (cloudBookId != null) {
                    succeeded++
                    Log.i(TAG, "补传成功 bookId=${entity.bookId} → cloudBookId=$cloudBookId ($succeeded/$processed 本次)")
                } else {
                    Log.w(TAG, "补传未完成 bookId=${entity.bookId}（upload 返回 null），下周期重试")
                }
            } catch (e: Exception) {
                Log.w(TAG, "补传异常 bookId=${entity.bookId} err=${e.message}", e)
                // 不抛出，继续处理下一本
            }
        }

        // Retry needs zero successes and every candidate attempted. With 5 candidates and 0
        // successes, processed is 5, so the run retries. With 12 candidates and 0 successes,
        // processed stops at 8, so the run reports success.
        Log.i(TAG, "本次补传结束：成功 $succeeded / 尝试 $processed / 候选 ${pendingBooks.size}")
        // 候选已全部尝试且无一成功时，触发 WorkManager retry 退避
        return if (succeeded < MIN_SUCCESS_TO_AVOID_RETRY && pendingBooks.size <= processed) {
            Log.w(TAG, "本次尝试全部失败，请求 WorkManager 退避重试")
            Result.retry()
        } else {
            Result.success()
        }
    }

    companion object {
        private const val TAG = "CloudBookUploadWorker"

        /** 单批最多处理本数 */
        const val MAX_BOOKS_PER_RUN = 8

        /**
         * 成功数阈值。若成功数 < 此阈值且候选已全部尝试，
         * 触发 Result.retry 让 WorkManager 退避重试。
         */
        const val MIN_SUCCESS_TO_AVOID_RETRY = 1

        /**
         * 根据 `UserShelfBook.sourceFormat` + 本地文件路径扩展名映射到
         * [ContentUploadService.upload] 接受的 `sourceFormat` 三档（epub/txt/pdf）。
         *
         * ## 映射规则
         *
         * - roomSourceFormat 为 `txt` / `pdf` 时直接使用
         * - 否则扩展名为 .txt → `txt`，.pdf → `pdf`
         * - 其余 → `epub`
         */
        private fun mapSourceFormatForUpload(
            roomSourceFormat: String,
            sourcePath: String
        ): String {
            // substringAfterLast with an empty default gives "" for a path without a dot, and
            // lowercase lets "Book.PDF" match. The stored format is checked first, so a txt row
            // stays txt even with a .pdf path, while an epub row with path a.pdf maps to pdf.
            val ext = sourcePath.substringAfterLast('.', "").lowercase()
            return when {
                roomSourceFormat == "txt" -> "txt"
                roomSourceFormat == "pdf" -> "pdf"
                ext == "txt" -> "txt"
                ext == "pdf" -> "pdf"
                else -> "epub"
            }
        }
    }
}
