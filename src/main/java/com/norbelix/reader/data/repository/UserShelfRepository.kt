/*
 * Manages the user's shelf rows in Room and reconciles them with the server. The read methods
 * return Room flows that log errors and emit an empty list instead. deleteCloudBook asks the
 * server to delete a book, then clears the local row, progress, highlights and file whatever the
 * outcome. syncFromNetwork runs on a private IO scope in three steps. It first backfills missing
 * content hashes for cloud-hosted rows from their local files. It then sends every cached book id
 * to the server. Finally it deletes the ids the server reports as removed, and merges each new
 * server book into local rows with the same hash or inserts it as a new row.
 */
package com.norbelix.reader.data.repository

import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.db.HighlightDao
import com.norbelix.reader.data.local.db.ReadingProgressDao
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.UserShelfSyncRequest
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

private const val TAG = "UserShelfRepository"

@Singleton
class UserShelfRepository @Inject constructor(
    private val userShelfBookDao: UserShelfBookDao,
    private val userApi: UserApi,
    private val readingProgressDao: ReadingProgressDao,
    private val highlightDao: HighlightDao
) {

    /**
     * SupervisorJob keeps one failed sync from cancelling other launches. Nothing here cancels the
     * scope, so sync jobs outlive their callers.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 删除云端书：先请求后端删除，再清理本地书架记录、阅读进度、高亮和 EPUB 文件。
     * 后端删除失败时仍清理本地，并通过 [onNotice] 提示。
     */
    suspend fun deleteCloudBook(entity: UserShelfBookEntity, onNotice: (String) -> Unit = {}) {
        // Books without a cloud id are deleted on the server under their local bookId.
        val cloudId = entity.cloudBookId ?: entity.bookId
        var backendDeleted = false
        try {
            userApi.deleteCloudBook(cloudId)
            // Set once the call returns without throwing. The response body is not checked.
            backendDeleted = true
        } catch (e: Exception) {
            android.util.Log.w("UserShelfRepository", "云端书删除后端失败，仅清本地 cloudBookId=$cloudId err=${e.message}")
        }

        // 本地清理逐项进行，单项失败不影响其余项
        val bookId = entity.bookId
        // Each local step has its own try, so one failing delete does not stop the others. Errors
        // are discarded without logging.
        try {
            userShelfBookDao.deleteByBookId(bookId)
        } catch (e: Exception) {
        }
        try {
            readingProgressDao.deleteProgress(bookId)
        } catch (e: Exception) {
        }
        try {
            highlightDao.deleteAllByBook(bookId)
        } catch (e: Exception) {
        }
        // The delete result is ignored, and a missing path skips this step.
        entity.epubFilePath?.let { path -> runCatching { File(path).delete() } }

        // The notice is sent only when the server call threw. Local cleanup has already run by
        // then.
        if (!backendDeleted) {
            onNotice("云端资源将在下次同步时重试清理")
        }
    }

    /**
     * 从 Room 读取书架（Flow响应式）
     */
    fun getBooksFlow(userId: Long): Flow<List<UserShelfBookEntity>> {
        // The map only logs. After an error, catch emits one empty list and the flow completes, so
        // later database changes are no longer delivered.
        return userShelfBookDao.getBooksFlow(userId)
            .map { books ->
                android.util.Log.d("UserShelfRepository", "从 Room 返回 ${books.size} 本书架书籍")
                books
            }
            .catch { e ->
                android.util.Log.e("UserShelfRepository", "Room 查询失败", e)
                emit(emptyList())
            }
    }

    /**
     * 继续阅读模块：本地阅读记录
     */
    fun getContinueReading(userId: Long, limit: Int): Flow<List<UserShelfBookEntity>> {
        // After an error, the flow emits one empty list and stops updating.
        return userShelfBookDao.getContinueReading(userId, limit)
            .catch { e ->
                android.util.Log.e("UserShelfRepository", "继续阅读查询失败", e)
                emit(emptyList())
            }
    }

    /**
     * 最近阅读模块：本地阅读记录
     */
    fun getRecentlyReadBooks(userId: Long, limit: Int): Flow<List<UserShelfBookEntity>> {
        // Errors are handled the same way as in getContinueReading.
        return userShelfBookDao.getRecentlyReadBooks(userId, limit)
            .catch { e ->
                android.util.Log.e("UserShelfRepository", "最近阅读查询失败", e)
                emit(emptyList())
            }
    }

    /**
     * 从网络增量同步
     * 每次同步：
     * 1. 为缺少 contentHash 的 cloud-hosted 行按本地文件补算 contentHash
     * 2. 删除后端已失效的书籍
     * 3. 将新增书籍写入 Room 缓存（同 contentHash 的本地行就地融合）
     * UI 由 Room Flow 自动推送更新
     *
     * @param onComplete 同步结束后的回调（无论成功失败）
     */
    fun syncFromNetwork(userId: Long, onComplete: (() -> Unit)? = null) {
        // Returns immediately after launching. Callers learn that the sync has ended only through
        // onComplete.
        repositoryScope.launch {
            try {
                // 反查回填：为没有 contentHash 的 cloud-hosted 行，
                // 通过本地 epubFilePath 计算 SHA-256 并就地补写；失败不影响主流程
                try {
                    // Backfill errors are caught separately, so a failure here never blocks the
                    // server sync below.
                    val candidates = userShelfBookDao.getCloudHostedBooksMissingHash(userId)
                    if (candidates.isNotEmpty()) {
                        android.util.Log.d("UserShelfRepository", "反查回填 contentHash: ${candidates.size} 本待回填")
                        for (book in candidates) {
                            // Rows without a path, without a file on disk, or whose hash cannot be
                            // computed are skipped and stay without a hash.
                            val path = book.epubFilePath ?: continue
                            val file = File(path)
                            if (!file.exists()) continue
                            val hash = sha256Hex(file) ?: continue
                            // copy changes only contentHash, so every other field of the row is
                            // written back unchanged.
                            userShelfBookDao.insertOrUpdate(book.copy(contentHash = hash))
                        }
                        android.util.Log.d("UserShelfRepository", "contentHash 反查回填完成")
                    }
                } catch (e: Exception) {
                    android.util.Log.w("UserShelfRepository", "contentHash 反查回填失败（不影响主流程）", e)
                }

                // 从本地 Room 缓存中收集所有已知书籍 ID
                val allLocalIds = userShelfBookDao.getAllBookIds(userId)
                android.util.Log.d("UserShelfRepository", "本地缓存 ${allLocalIds.size} 本书（含云端引用）")

                // 增量同步：发送全量本地 ID，后端返回差异：
                // - removedIds：本地有但后端已不存在的书
                // - newBooks：需要写入本地的书
                val request = UserShelfSyncRequest(
                    userId = userId,
                    cachedBookIds = allLocalIds
                )
                val response = userApi.syncUserShelf(request)

                android.util.Log.d("UserShelfRepository", "同步返回: isOk=${response.isOk}")
                // A failed or empty reply is only logged. Nothing in Room changes, and onComplete
                // still runs in finally.
                if (response.isOk && response.data != null) {
                    val vo = response.data
                    android.util.Log.d("UserShelfRepository", "差异: removed=${vo.removedIds.size}, new=${vo.newBooks.size}")

                    // 1. 删除后端已不存在的本地书籍
                    if (vo.removedIds.isNotEmpty()) {
                        // Deletion is scoped to this user and happens before new books are
                        // written.
                        userShelfBookDao.deleteByIds(userId, vo.removedIds)
                        android.util.Log.d("UserShelfRepository", "已删除 ${vo.removedIds.size} 本失效书籍")
                    }

                    // 2. 将新增书籍写入 Room 缓存
                    if (vo.newBooks.isNotEmpty()) {
                        var mergeCount = 0
                        var insertCount = 0
                        for (serverBook in vo.newBooks) {
                            val contentHash = serverBook.contentHash
                            // Only server books with a hash can merge into an existing row. Books
                            // without one always become a new row below.
                            if (contentHash != null) {
                                // 按 contentHash 从本地反查所有候选行（可能多行）
                                val candidates = userShelfBookDao.getByContentHash(userId, contentHash)
                                if (candidates.isNotEmpty()) {
                                    // 保留本地行，就地合并云端元数据与 cloudBookId；
                                    // 服务端 lastReadAt / coverUrl 缺失时用本地原值兜底
                                    for (local in candidates) {
                                        val cloudId = serverBook.cloudBookId
                                        // The merged row keeps the local bookId, file path and
                                        // reading state. It takes the server's title and author.
                                        // lastReadAt and the cloud cover fall back to local values
                                        // when the server's are missing or cannot be parsed, and
                                        // cloudBookId falls back to the server bookId.
                                        val merged = local.copy(
                                            title = serverBook.title,
                                            author = serverBook.author,
                                            lastReadAt = parseTimestamp(serverBook.lastReadAt) ?: local.lastReadAt,
                                            cloudBookId = cloudId ?: serverBook.bookId,
                                            origin = "cloud-hosted",
                                            contentHash = contentHash,
                                            cloudCoverUrl = serverBook.coverUrl ?: local.cloudCoverUrl
                                        )
                                        android.util.Log.d("DiagShelfCover", "FUSION bookId=${local.bookId} " +
                                            "local{cloudBid=${local.cloudBookId} coverLocal=${local.coverLocalPath?.takeLast(20) ?: "null"} " +
                                            "isLocal=${local.isLocalBook} origin=${local.origin}} → " +
                                            "merged{cloudBid=${merged.cloudBookId} coverLocal=${merged.coverLocalPath?.takeLast(20) ?: "null"} " +
                                            "isLocal=${merged.isLocalBook} coverUrl=${serverBook.coverUrl != null}} " +
                                            "server{contentHash=${contentHash.take(8)} cloudBid=${serverBook.cloudBookId} " +
                                            "bookId=${serverBook.bookId} coverUrl=${serverBook.coverUrl != null}}")
                                        // Written under the local row's own bookId, so the row is
                                        // updated in place.
                                        userShelfBookDao.insertOrUpdate(merged)
                                        mergeCount++
                                    }
                                    // Skips the insert below, so a matched server book never
                                    // produces an extra row.
                                    continue
                                }
                            }

                            // With no hash, the row becomes a cloud-only entry keyed by the server
                            // bookId and carrying the server's reading state. With a hash but no
                            // local match, it becomes a cloud-hosted row keyed by cloudBookId, or
                            // bookId when that is absent. The second kind is flagged local, with 0
                            // chapters, 0 bytes and format "reflow" when the server omits them.
                            val newBook = if (contentHash == null) {
                                // 服务端未给出 contentHash：按云端阅读状态新增独立行
                                UserShelfBookEntity(
                                    userId = userId,
                                    bookId = serverBook.bookId,
                                    title = serverBook.title,
                                    author = serverBook.author,
                                    progress = serverBook.progress,
                                    currentCfi = serverBook.currentCfi,
                                    readDuration = serverBook.readDuration,
                                    isFinished = serverBook.isFinished,
                                    lastReadAt = parseTimestamp(serverBook.lastReadAt),
                                    addedAt = parseTimestamp(serverBook.addedAt) ?: System.currentTimeMillis(),
                                    coverUrl = serverBook.coverUrl,
                                    bookTitle = serverBook.title,
                                    bookTitleZh = serverBook.bookTitleZh,
                                    descriptionZh = serverBook.descriptionZh,
                                    cloudBookId = serverBook.bookId,
                                    origin = "cloud-only"
                                )
                            } else {
                                // 纯云端新增（本地无同 contentHash 的行）
                                UserShelfBookEntity(
                                    userId = userId,
                                    bookId = serverBook.cloudBookId ?: serverBook.bookId,
                                    title = serverBook.title,
                                    author = serverBook.author,
                                    lastReadAt = parseTimestamp(serverBook.lastReadAt),
                                    addedAt = parseTimestamp(serverBook.addedAt) ?: System.currentTimeMillis(),
                                    coverUrl = serverBook.coverUrl,
                                    bookTitle = serverBook.title,
                                    isLocalBook = true,
                                    totalChapters = serverBook.totalChapters ?: 0,
                                    fileSize = serverBook.fileSize ?: 0L,
                                    sourceFormat = serverBook.sourceFormat ?: "reflow",
                                    cloudBookId = serverBook.cloudBookId,
                                    origin = "cloud-hosted",
                                    contentHash = contentHash,
                                    cloudCoverUrl = serverBook.coverUrl
                                )
                            }
                            // A row that already has the same bookId is replaced by this insert.
                            userShelfBookDao.insertOrUpdate(newBook)
                            // 插入后按 bookId 回查，用于诊断 REPLACE 是否覆盖了已有行
                            val existing = userShelfBookDao.getByBookId(newBook.bookId)
                            // The lookup runs after the insert, so it sees the row just written
                            // under this bookId.
                            val overrideDiag = if (existing != null) "HIT(rowid可能被REPLACE覆盖)" else "miss(真新行)"
                            android.util.Log.d("DiagShelfCover", "INSERT bookId=${newBook.bookId} cloudBid=${newBook.cloudBookId} " +
                                "title=\"${newBook.title}\" coverLocal=${newBook.coverLocalPath ?: "null"} isLocal=${newBook.isLocalBook} " +
                                "origin=${newBook.origin} contentHash=${newBook.contentHash?.take(8)} " +
                                "coverUrl=${newBook.coverUrl != null} cloudCover=${newBook.cloudCoverUrl != null} | " +
                                "postInsert getByBookId=$overrideDiag")
                            insertCount++
                        }

                        android.util.Log.d("UserShelfRepository", "处理完成: 融合 $mergeCount 本 / 纯新增 $insertCount 本")
                    }
                    android.util.Log.d("UserShelfRepository", "增量同步完成")
                } else {
                    android.util.Log.e("UserShelfRepository", "同步接口失败: ${response.message}")
                }
            } catch (e: Exception) {
                // Any exception stops the sync where it happened. Rows already deleted or written
                // stay as they are.
                android.util.Log.e("UserShelfRepository", "同步异常", e)
            } finally {
                // 同步结束后执行回调（无论成功失败都通知）
                onComplete?.invoke()
            }
        }
    }

    /** 流式计算文件 SHA-256，失败返回 null */
    private fun sha256Hex(file: File): String? {
        // Returns null on any read or digest error, and the backfill loop then skips that row.
        return try {
            val digest = java.security.MessageDigest.getInstance("SHA-256")
            java.io.FileInputStream(file).use { input ->
                val buffer = ByteArray(8 * 1024)
                // The file is read in 8 KiB chunks, so large files are never held whole in memory.
                // The loop ends when read returns −1 at end of file.
                var read = input.read(buffer)
                while (read > 0) {
                    digest.update(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
            // Each byte becomes two lowercase hex digits, with −1 rendered as "ff". The 32-byte
            // digest gives a 64-character string.
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            android.util.Log.w("UserShelfRepository", "sha256 计算失败 path=${file.absolutePath}", e)
            null
        }
    }

    /**
     * 删除指定的书籍（从本地 Room 删除）
     */
    suspend fun deleteByIds(userId: Long, bookIds: List<Long>) {
        userShelfBookDao.deleteByIds(userId, bookIds)
    }

    /**
     * 获取所有本地书籍 ID
     */
    suspend fun getAllBookIds(userId: Long): List<Long> {
        return userShelfBookDao.getAllBookIds(userId)
    }

    /**
     * 将 ISO 8601 时间字符串（带 "Z" 按 UTC，否则按系统默认时区解释）转为时间戳，
     * 解析失败时按纯数字解析。
     */
    private fun parseTimestamp(timestamp: String?): Long? {
        // Null input gives null, so callers can fall back with ?:.
        if (timestamp == null) return null
        return try {
            // 带 "Z" 后缀按 UTC 解释，否则用系统默认时区解释
            val isUtc = timestamp.endsWith("Z")
            // Every "Z" is removed, not only a trailing one. The zone is chosen from the original
            // string.
            val clean = timestamp.replace("Z", "")
            // Offsets such as "+08:00" cannot be parsed here and go to the fallback. A numeric
            // string like "1700000000000" is then read as epoch millis; anything else gives null.
            java.time.LocalDateTime.parse(clean)
                .atZone(if (isUtc) java.time.ZoneOffset.UTC else java.time.ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        } catch (e: Exception) {
            // fallback: 尝试当作纯数字时间戳
            try { timestamp.toLong() } catch (e1: Exception) { null }
        }
    }
}
