/*
 * Imports a PDF as a page-based book that the server converts. The picked Uri is copied into
 * filesDir/pdf, uploaded, and the conversion task is polled until it ends. On success, importPdf
 * saves the book metadata through pdfBookDao, the preview pages the server returned through
 * pdfPageDao, and a shelf row with sourceFormat "pdf" that points at the kept local copy.
 * deleteLocalBook undoes this: it asks the server to delete, then clears every table keyed by the
 * bookId and the local file named on the shelf row.
 */
package com.norbelix.reader.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import com.norbelix.reader.data.api.PdfApi
import com.norbelix.reader.data.api.PdfBookMetadataDto
import com.norbelix.reader.data.api.PdfPageDto
import com.norbelix.reader.data.api.PdfTaskStatusDto
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.HighlightDao
import com.norbelix.reader.data.local.db.PdfBookDao
import com.norbelix.reader.data.local.db.PdfPageDao
import com.norbelix.reader.data.local.db.ReadingProgressDao
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.local.entity.PdfBookEntity
import com.norbelix.reader.data.local.entity.PdfPageEntity
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.util.PrivacyManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

private const val TAG = "PdfImportService"

/**
 * PDF 导入服务。
 *
 * 流程：
 * 1. 拷贝到 filesDir/pdf/
 * 2. 上传到服务端（服务端转码）
 * 3. 轮询转码任务直到 DONE / ERROR / CANCELLED 或超时
 * 4. 拉元数据 + 缓存前 5 页预览
 * 5. 入货架（sourceFormat 为 "pdf"）
 *
 * 轮询节奏：正常 2 秒一次，请求失败后等待 4 秒。
 */
@Singleton
class PdfImportService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val pdfApi: PdfApi,
    private val userShelfBookDao: UserShelfBookDao,
    private val pdfBookDao: PdfBookDao,
    private val pdfPageDao: PdfPageDao,
    private val readingProgressDao: ReadingProgressDao,
    private val highlightDao: HighlightDao,
    private val preferencesDataStore: PreferencesDataStore,
    private val privacyManager: PrivacyManager,
    private val importFileTypeDetector: ImportFileTypeDetector
) {
    /**
     * Created on first use, and an existing directory is fine.
     */
    private val pdfDir: File by lazy {
        File(context.filesDir, "pdf").also { it.mkdirs() }
    }

    suspend fun canHandle(uri: Uri): Boolean {
        return importFileTypeDetector.detect(uri) == ImportFileType.PDF
    }

    /**
     * 导入 PDF。
     *
     * @param uri Android SAF 选中的文件 uri
     * @param onProgress 导入进度回调
     * @return 成功返回 bookId，失败返回异常
     */
    suspend fun importPdf(
        uri: Uri,
        onProgress: (ImportProgress) -> Unit = {}
    ): Result<Long> = withContext(Dispatchers.IO) {
        // The millisecond timestamp keeps repeated imports from overwriting each other; this
        // file is kept and its path stored as epubFilePath.
        val tmpFile = File(pdfDir, "temp_${System.currentTimeMillis()}.pdf")
        try {
            // Checked before the Uri is read or anything is sent. A refusal is reported through
            // both onProgress and the Result.
            if (!privacyManager.isAgreed()) {
                val msg = "请先同意隐私政策后再导入 PDF"
                onProgress(ImportProgress(ImportState.ERROR, 0, 0, msg))
                return@withContext Result.failure(IllegalStateException("请先同意隐私政策"))
            }
            // ── 1. 拷贝到 filesDir/pdf/ ───────────────────────────
            onProgress(ImportProgress(ImportState.COPYING, 0, 0, "正在读取 PDF 文件..."))
            copyUriToFile(uri, tmpFile)

            // ── 2. 上传到服务端 ───────────────────────────────────
            onProgress(ImportProgress(ImportState.UPLOADING, 0, 0, "正在上传到服务器（转码需要联网）..."))
            // The request body streams the copied file instead of loading it into memory.
            val reqBody = tmpFile.asRequestBody("application/pdf".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("file", tmpFile.name, reqBody)

            // No title is sent, and the shelf title is taken later from the server metadata.
            val uploadResult = pdfApi.upload(part, null)
            // A false success flag and a missing taskId both fail the upload. The generic catch
            // then deletes the temp file and reports ERROR.
            if (!uploadResult.isSuccess || uploadResult.data?.taskId == null) {
                throw RuntimeException(uploadResult.message ?: "上传失败")
            }
            val bookId = uploadResult.data.bookId
            val taskId = uploadResult.data.taskId

            // ── 3. 轮询转码任务 ───────────────────────────────────
            onProgress(ImportProgress(ImportState.TRANSCODING, 0, 0, "服务器转码中..."))
            val finalTask = pollUntilDone(taskId, bookId, onProgress)
            // Any status other than "DONE" fails here, including the timeout status. The copy is
            // deleted here because this early return skips the catch blocks.
            if (finalTask.status != "DONE") {
                val msg = finalTask.errorMessage ?: "转码失败"
                tmpFile.delete()
                onProgress(ImportProgress(ImportState.ERROR, 0, 0, msg))
                return@withContext Result.failure(RuntimeException(msg))
            }

            // ── 4. 拉书信息 + 首页预览缓存 ─────────────────────────
            onProgress(ImportProgress(ImportState.STORING, 0, 0, "正在加载书内容..."))
            val metaResult = pdfApi.bookMetadata(bookId)
            val meta = metaResult.data
            // Both null data and a false success flag fail the import. This happens before
            // anything is written to Room.
            if (meta == null || !metaResult.isSuccess) {
                throw RuntimeException(metaResult.message ?: "加载书元数据失败")
            }
            val totalPages = meta.totalPages

            // 预览前 5 页
            val pagesResult = pdfApi.pages(bookId, from = 0, to = 5)
            // Null page data becomes an empty list, which cachePages skips. A missing preview does
            // not fail the import.
            val firstPreviewPages = pagesResult.data ?: emptyList()
            cachePages(bookId, firstPreviewPages)
            cacheBook(bookId, meta)

            // ── 5. 入货架 ──────────────────────────────────────────
            val userId = getUserId()
            val now = System.currentTimeMillis()

            // A blank title becomes "PDF <bookId>", for example "PDF 42", and a null author
            // becomes "未知".
            val shelf = UserShelfBookEntity(
                userId = userId,
                bookId = bookId,
                title = meta.title.takeIf { it.isNotBlank() } ?: "PDF $bookId",
                author = meta.author ?: "未知",
                sourceFormat = "pdf",
                totalPages = totalPages,
                pdfTaskId = taskId,
                addedAt = now,
                isLocalBook = true,
                epubFilePath = tmpFile.absolutePath,
                fileSize = tmpFile.length()
            )
            userShelfBookDao.insertOrUpdate(shelf)

            onProgress(ImportProgress(ImportState.DONE, 0, 0, "导入完成！"))
            Log.d("PdfImportService", "PDF imported: id=$bookId, title=${meta.title}, pages=$totalPages")
            Result.success(bookId)

        } catch (e: CancellationException) {
            // Deletes the copy and rethrows so that the cancellation reaches the caller. No ERROR
            // progress is sent.
            tmpFile.delete()
            throw e
        } catch (e: Exception) {
            // Covers any failure after the privacy check, including ones after a successful
            // upload, so the local copy never outlives a failed import.
            tmpFile.delete()
            Log.e("PdfImportService", "PDF import failed", e)
            onProgress(ImportProgress(ImportState.ERROR, 0, 0, "导入失败: ${e.message}"))
            Result.failure(e)
        }
    }

    /**
     * 删除本地已导入的 PDF（包括调用 [PdfApi.deleteBook] 通知服务端清理资源）。
     *
     * 流程：
     *   1. 调用 PdfApi.deleteBook(bookId)。失败不阻塞本地删除，仅日志警告。
     *   2. 清除本地 Room 表（pdf_book / pdf_page / shelf_book / 进度 / 高亮）。
     *   3. 服务端未确认删除时：onNotice("OSS 资源将在下次启动时清理")。
     *
     * @param bookId 服务端书籍 id
     * @param onNotice 给 UI 显示的提示文案（可选）
     */
    suspend fun deleteLocalBook(
        bookId: Long,
        onNotice: (String) -> Unit = {}
    ) = withContext(Dispatchers.IO) {
        // Becomes false on a non-200 response code or a thrown request.
        var ossCleaned = true
        try {
            val resp = pdfApi.deleteBook(bookId)
            if (resp.code != 200) {
                ossCleaned = false
            }
        } catch (e: Exception) {
            ossCleaned = false
            Log.w("PdfImportService", "后端删除失败，仅清本地 bookId=$bookId err=${e.message}")
        }

        // 先读书架行，删除后就读不到本地文件路径了
        val shelfRow = userShelfBookDao.getByBookId(bookId)

        // 清除本地 Room 数据（本地失败不应阻断）
        try { pdfPageDao.deleteByBook(bookId) } catch (e: Exception) { }
        // Like the lines around it, errors are swallowed so that the remaining tables are still
        // cleared.
        try { pdfBookDao.delete(bookId) } catch (e: Exception) { }
        try { highlightDao.deleteAllByBook(bookId) } catch (e: Exception) { }
        try { readingProgressDao.deleteProgress(bookId) } catch (e: Exception) { }
        try { userShelfBookDao.deleteByBookId(bookId) } catch (e: Exception) { }

        // 再尝试删除本地缓存文件（如能找到）
        shelfRow?.epubFilePath?.let { path ->
            runCatching { File(path).delete() }
        }

        // The notice is sent only when the server did not confirm. The local rows and file are
        // already gone at this point.
        if (!ossCleaned) {
            onNotice("OSS 资源将在下次启动时清理")
        }
    }

    // ── 私有 ─────────────────────────────────────────────────────

    private suspend fun pollUntilDone(
        taskId: String,
        bookId: Long,
        onProgress: (ImportProgress) -> Unit
    ): PdfTaskStatusDto {
        val maxAttempts = 900       // 2~4 秒节奏 × 900 ≈ 30~60 分钟保险上限
        val sleepIntervalMs = 2000L
        // Inside repeat, return@repeat acts like continue. A thrown request, null data and a
        // normal pass each use up one of the 900 attempts.
        repeat(maxAttempts) { i ->
            val statusResp = try {
                pdfApi.taskStatus(taskId)
            } catch (e: Exception) {
                Log.w("PdfImportService", "轮询失败 attempt=$i err=${e.message}")
                delay(4000L)
                return@repeat
            }
            // 响应无数据时稍候重试，并计入尝试次数
            val data = statusResp.data ?: run {
                delay(sleepIntervalMs)
                return@repeat
            }
            val pct = data.progress.coerceIn(0, 100)
            // PENDING and RUNNING get fixed texts. Any other status shows the server's
            // errorMessage, or the raw status such as "DONE" when there is none.
            val statusText = when (data.status) {
                "PENDING" -> "排队中..."
                "RUNNING" -> "转码中... $pct%"
                else -> data.errorMessage ?: data.status
            }
            onProgress(ImportProgress(ImportState.TRANSCODING, pct, 100, statusText))

            if (data.status == "DONE" || data.status == "ERROR" || data.status == "CANCELLED") {
                return data
            }
            delay(sleepIntervalMs)
        }
        // Reached only when all attempts pass without a final status. The caller treats this
        // "ERROR" result like a failed conversion.
        return PdfTaskStatusDto(
            taskId = taskId,
            status = "ERROR",
            progress = 0,
            errorMessage = "转码超时",
            bookId = bookId
        )
    }

    /**
     * Copies the metadata fields one-to-one into the pdf_book row for this bookId.
     */
    private suspend fun cacheBook(bookId: Long, meta: PdfBookMetadataDto) {
        pdfBookDao.upsert(
            PdfBookEntity(
                bookId = bookId,
                title = meta.title,
                author = meta.author,
                totalPages = meta.totalPages,
                outlineJson = meta.outlineJson,
                coverUrl = meta.coverUrl
            )
        )
    }

    private suspend fun cachePages(bookId: Long, pages: List<PdfPageDto>) {
        // An empty list returns early, so no DAO call is made.
        if (pages.isEmpty()) return
        pdfPageDao.upsertAll(pages.map {
            PdfPageEntity(
                bookId = bookId,
                pageIndex = it.pageIndex,
                pageWidthPt = it.pageWidthPt,
                pageHeightPt = it.pageHeightPt,
                imageUrlThumb = it.imageUrlThumb,
                imageUrlStandard = it.imageUrlStandard,
                imageUrlRetina = it.imageUrlRetina,
                textLayerJson = it.textLayer,
                isScanned = it.isScanned
            )
        })
    }

    /**
     * Returns 0 when no user id is stored or the stored value is not numeric.
     */
    private suspend fun getUserId(): Long {
        return preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: 0L
    }

    /**
     * A null stream from the resolver throws, and importPdf turns that into a failed Result.
     */
    private fun copyUriToFile(uri: Uri, target: File) {
        context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { output ->
                input.copyTo(output, bufferSize = 8 * 1024)
            }
        } ?: throw RuntimeException("无法读取文件: $uri")
    }
}
