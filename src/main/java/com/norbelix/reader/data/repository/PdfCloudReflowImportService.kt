/*
 * Imports a PDF by uploading it for server-side reflow, then saving the returned chapters and
 * images on the device as a shelf book. importPdf drives the whole path in order. It copies the
 * picked Uri to a temp file, uploads it and keeps it as source.pdf under reflowDir/<bookId>. It
 * then polls the task with pollUntilDone, fetches chapters and then their images (eight at a time
 * each), replaces image placeholders with local paths, and writes ChapterContentEntity rows plus
 * one UserShelfBookEntity. Every file for a book sits under filesDir/pdf-reflow/<bookId>, and
 * deleteBook removes that folder together with the Room rows.
 */
package com.norbelix.reader.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import com.norbelix.reader.BuildConfig
import com.norbelix.reader.data.api.PdfApi
import com.norbelix.reader.data.api.PdfReflowApi
import com.norbelix.reader.data.api.PdfReflowChapterContentDto
import com.norbelix.reader.data.api.PdfTaskStatusDto
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.ChapterContentDao
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.local.entity.ChapterContentEntity
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.util.PrivacyManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

private const val TAG = "PdfCloudReflowService"

/**
 * PDF 云端重排导入服务。
 *
 * 流程：
 *   1. 上传 PDF，拿到 taskId / bookId
 *   2. 轮询任务状态直到结束
 *   3. 拉章节列表与逐章内容
 *   4. 下载章节引用的图片
 *   5. 把 contentJson 中的 assets://pdf-reflow/<imageId>.png 替换成本地图片路径
 *   6. 落地 ChapterContentDao + UserShelfBookDao（origin="cloud-hosted"）
 */
@Singleton
class PdfCloudReflowImportService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val pdfApi: PdfApi,
    private val pdfReflowApi: PdfReflowApi,
    private val chapterContentDao: ChapterContentDao,
    private val userShelfBookDao: UserShelfBookDao,
    private val preferencesDataStore: PreferencesDataStore,
    private val privacyManager: PrivacyManager,
    private val importFileTypeDetector: ImportFileTypeDetector
) {
    /**
     * Created on first use. The return value of mkdirs is ignored, so a directory that already
     * exists is fine.
     */
    private val reflowDir: File by lazy {
        File(context.filesDir, "pdf-reflow").apply { mkdirs() }
    }

    suspend fun canHandle(uri: Uri): Boolean = importFileTypeDetector.detect(uri) == ImportFileType.PDF

    suspend fun importPdf(
        uri: Uri,
        onProgress: (ImportProgress) -> Unit = {}
    ): Result<Long> = withContext(Dispatchers.IO) {
        // Named after the millisecond clock and kept in the reflowDir root, because no bookId
        // exists until the upload returns.
        val tempFile = File(reflowDir, "temp_${System.currentTimeMillis()}.pdf")
        try {
            // Checked before any file is read or any request is sent, so a refusal leaves no temp
            // file. It is reported both through onProgress and through the Result.
            if (!privacyManager.isAgreed()) {
                onProgress(ImportProgress(ImportState.ERROR, 0, 0, "请先同意隐私政策后再导入 PDF"))
                return@withContext Result.failure(IllegalStateException("请先同意隐私政策"))
            }

            onProgress(ImportProgress(ImportState.COPYING, 0, 0, "正在读取 PDF 文件..."))
            copyUriToFile(uri, tempFile)

            // Falls back to the temp file's base name, such as temp_<millis>, when the provider
            // gives no name. The value is used as the upload title and as the last-resort shelf
            // title.
            val displayName = queryDisplayName(uri) ?: tempFile.nameWithoutExtension
            onProgress(ImportProgress(ImportState.UPLOADING, 0, 0, "正在上传到服务器（转码需要联网）..."))

            val body = tempFile.asPdfRequestBody()
            val part = MultipartBody.Part.createFormData("file", tempFile.name, body)
            val uploadResp = pdfApi.upload(part, title = displayName)
            // A false success flag and a missing taskId both count as upload failure. The throw
            // lands in the generic catch, which deletes the temp file and reports ERROR. The null
            // check also lets data be used directly on the next lines.
            if (!uploadResp.isSuccess || uploadResp.data?.taskId == null) {
                throw RuntimeException(uploadResp.message ?: "上传失败")
            }
            val taskId = uploadResp.data.taskId
            val bookId = uploadResp.data.bookId

            // 源 PDF 同时落本地
            val bookDir = File(reflowDir, bookId.toString()).apply { mkdirs() }
            // source.pdf is the path stored as epubFilePath and measured for fileSize. The temp
            // copy is removed right after, so one copy remains.
            val sourceFile = File(bookDir, "source.pdf")
            tempFile.copyTo(sourceFile, overwrite = true)
            tempFile.delete()

            onProgress(ImportProgress(ImportState.TRANSCODING, 0, 0, "服务器重排中..."))

            // 阶段 1：轮询任务
            val finalStatus = pollUntilDone(taskId, bookId, onProgress)
            val contentHash = finalStatus.contentHash
            // Any status other than "DONE" ends the import here, returning the server's
            // errorMessage or a default text. This includes "ERROR", "CANCELLED" and the timeout
            // status built by pollUntilDone.
            if (finalStatus.status != "DONE") {
                val msg = finalStatus.errorMessage ?: "重排失败"
                onProgress(ImportProgress(ImportState.ERROR, 0, 0, msg))
                return@withContext Result.failure(RuntimeException(msg))
            }

            // 阶段 2：拉章节列表
            onProgress(ImportProgress(ImportState.DOWNLOADING, 0, 0, "下载章节列表中..."))
            val chaptersResp = pdfReflowApi.getChapters(bookId)
            if (!chaptersResp.isSuccess || chaptersResp.data == null) {
                throw RuntimeException(chaptersResp.message ?: "拉取章节列表失败")
            }
            val chapterDtos = chaptersResp.data.chapters
            val totalChapters = chapterDtos.size

            // 阶段 3：拉章节内容（限并发）
            val chapters = coroutineScope {
                // The semaphore caps in-flight chapter requests at eight, although one async is
                // started per chapter.
                val chapterSem = Semaphore(8)
                val chapterJobs = chapterDtos.map { dto ->
                    async {
                        chapterSem.withPermit {
                            downloadChapter(bookId, dto.chapterIndex)
                        }
                    }
                }
                // awaitAll returns results in chapterDtos order, which the later zip depends on.
                // If any downloadChapter throws, coroutineScope cancels the rest and the exception
                // reaches the outer catch.
                chapterJobs.awaitAll()
            }

            onProgress(ImportProgress(ImportState.DOWNLOADING, 0, 0,
                "章节下载完成 ($totalChapters/$totalChapters)"))

            // 收集所有图片，准备下载
            val allImages = chapters.flatMap { it.images.map { ref -> ref.imageId } }.distinct()
            // Counts distinct ids, so an image referenced by two chapters is downloaded once.
            val totalImages = allImages.size

            // Maps imageId to an absolute local path, holding only downloads that succeeded. When
            // no chapter references an image, the images directory is never created.
            val imageUrlMap: Map<String, String> = if (totalImages > 0) {
                onProgress(ImportProgress(ImportState.DOWNLOADING_IMAGES, 0, 0,
                    "下载图片中... (0/$totalImages)"))
                val imageDir = File(bookDir, "images").apply { mkdirs() }
                coroutineScope {
                    // A concurrent map is used because up to eight coroutines on IO threads write
                    // to it at once.
                    val downloaded = ConcurrentHashMap<String, String>()
                    val imageSem = Semaphore(8)
                    val imgJobs = allImages.mapIndexed { index, imgId ->
                        async {
                            imageSem.withPermit {
                                // Appends "api/v1/..." straight to REMOTE_BASE_URL, so that value
                                // must end with a slash. For bookId 12 the URL ends in
                                // api/v1/pdf/book/12/image/<imgId>.
                                val url = "${BuildConfig.REMOTE_BASE_URL}api/v1/pdf/book/$bookId/image/$imgId"
                                runCatching {
                                    // A path rejection, an HTTP error or an IO error all stay
                                    // inside runCatching. One bad image is only logged and left
                                    // out of the map, so its placeholder stays in the chapter
                                    // JSON.
                                    val target = resolveInsideDir(imageDir, "$imgId.png")
                                    downloadToFile(url, target)
                                    downloaded[imgId] = target.absolutePath
                                }.onFailure {
                                    Log.w("PdfCloudReflowService", "image $imgId 下载失败: ${it.message}")
                                }
                                // Sent after every attempt, whether it succeeded or not. index + 1
                                // is the image's position in allImages, so with eight in flight
                                // the reported counts can arrive out of order.
                                onProgress(ImportProgress(ImportState.DOWNLOADING_IMAGES,
                                    index + 1, totalImages,
                                    "下载图片中... (${index + 1}/$totalImages)"))
                            }
                        }
                    }
                    imgJobs.awaitAll()
                    downloaded
                }
            } else {
                emptyMap()
            }

            // Sent even when there are no images, which reads "(0/0)".
            onProgress(ImportProgress(ImportState.DOWNLOADING_IMAGES, 0, 0,
                "图片下载完成 ($totalImages/$totalImages)"))

            // 阶段 4：重写图片地址 + 入库
            onProgress(ImportProgress(ImportState.SAVING_LOCAL, 0, 0, "保存到书架..."))
            // Pairs each downloaded chapter with the DTO at the same position. The chapter index
            // and title come from the list DTO, not from the content response.
            for ((chapterContent, dto) in chapters.zip(chapterDtos)) {
                val rewritten = rewriteImageUrls(chapterContent.contentJson, imageUrlMap)
                chapterContentDao.insertContent(
                    ChapterContentEntity(
                        bookId = bookId,
                        chapterIndex = dto.chapterIndex,
                        contentJson = rewritten,
                        chapterTitle = dto.title
                    )
                )
            }

            // 阶段 5：图书元信息（封面等）
            val metaResp = runCatching { pdfReflowApi.bookMeta(bookId) }.getOrNull()
            // Metadata is optional. A thrown request or null data falls back to displayName and no
            // cover.
            val meta = metaResp?.data
            val resolvedTitle = meta?.title?.takeIf { it.isNotBlank() } ?: displayName
            // The cover URL is used as given and saved to bookDir/cover.png. A failed download
            // leaves coverPath null instead of failing the import.
            val coverPath = meta?.coverUrl?.takeIf { it.isNotBlank() }?.let { coverUrl ->
                val target = File(bookDir, "cover.png")
                runCatching { downloadToFile(coverUrl, target); target.absolutePath }.getOrNull()
            }

            // The stored user id becomes 0 when it is missing or not numeric.
            val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: 0L
            // totalPages is the largest endPage + 1 across chapters, treating endPage as a
            // zero-based page. Chapters ending at 9 and 41 give 42, and an empty chapter list
            // gives 0.
            userShelfBookDao.insertOrUpdate(
                UserShelfBookEntity(
                    userId = userId,
                    bookId = bookId,
                    title = resolvedTitle,
                    author = "未知",
                    addedAt = System.currentTimeMillis(),
                    isLocalBook = true,
                    coverUrl = coverPath,
                    epubFilePath = sourceFile.absolutePath,
                    totalChapters = totalChapters,
                    fileSize = sourceFile.length(),
                    sourceFormat = "reflow",
                    totalPages = chapterDtos.maxOfOrNull { it.endPage + 1 } ?: 0,
                    pdfTaskId = taskId,
                    cloudBookId = bookId,
                    origin = "cloud-hosted",
                    contentHash = contentHash
                )
            )

            onProgress(ImportProgress(ImportState.DONE, 0, 0, "导入完成！"))
            Log.d("PdfCloudReflowService", "PDF reflow imported: id=$bookId, chapters=$totalChapters, images=$totalImages")
            Result.success(bookId)
        } catch (e: CancellationException) {
            // The temp file is removed and the cancellation rethrown, so the caller's coroutine
            // still ends cancelled. No ERROR progress is sent in this case.
            tempFile.delete()
            throw e
        } catch (e: Exception) {
            Log.e("PdfCloudReflowService", "PDF reflow import failed", e)
            tempFile.delete()
            onProgress(ImportProgress(ImportState.ERROR, 0, 0, "导入失败: ${e.message}"))
            Result.failure(e)
        }
    }

    /**
     * Every pass counts as one of at most 900 attempts. A thrown request waits 4 s, while null
     * data or a non-final status waits 2 s. That gives about 30 minutes when every call answers
     * and about 60 when every call throws, after which an "ERROR" status with a timeout message is
     * returned.
     */
    private suspend fun pollUntilDone(
        taskId: String,
        bookId: Long,
        onProgress: (ImportProgress) -> Unit
    ): PdfTaskStatusDto {
        var attempt = 0
        while (attempt < 900) { // 最长 ~30 分钟
            val resp = try {
                pdfApi.taskStatus(taskId)
            } catch (e: Exception) {
                Log.w("PdfCloudReflowService", "轮询失败 attempt=$attempt err=${e.message}")
                delay(4_000L)
                attempt++
                continue
            }
            val status = resp.data
            if (status == null) {
                delay(2_000L)
                attempt++
                continue
            }
            // Clamped so that a server value such as 120 shows as 100 and a negative value shows
            // as 0.
            val pct = status.progress.coerceIn(0, 100)
            onProgress(ImportProgress(ImportState.TRANSCODING, pct, 100,
                "服务器重排中... ${pct}%"))
            if (status.status == "DONE" || status.status == "ERROR" || status.status == "CANCELLED") {
                return status
            }
            delay(2_000L)
            attempt++
        }
        return PdfTaskStatusDto(taskId, "ERROR", 0, "重排超时", bookId)
    }

    /**
     * A response with null data throws. Inside the chapter scope, that cancels the other chapter
     * downloads and fails the whole import.
     */
    private suspend fun downloadChapter(bookId: Long, idx: Int): PdfReflowChapterContentDto {
        val resp = pdfReflowApi.getChapter(bookId, idx)
        return resp.data ?: throw RuntimeException("章节 $idx 内容为空")
    }

    /**
     * 把 contentJson 中的 assets://pdf-reflow/<imageId>.png 占位路径替换成下载后的本地路径。
     */
    private fun rewriteImageUrls(
        contentJson: String,
        imageIdToLocal: Map<String, String>
    ): String {
        var out = contentJson
        for ((imgId, path) in imageIdToLocal) {
            val pattern = "assets://pdf-reflow/$imgId.png"
            if (path.isNotEmpty()) {
                out = out.replace(pattern, path)
            }
        }
        return out
    }

    /**
     * Canonical paths resolve ".." and symlinks, so an id like "../x" resolves outside baseDir and
     * throws. The added separator stops a sibling folder such as "images2" from passing the prefix
     * test.
     */
    private fun resolveInsideDir(baseDir: File, fileName: String): File {
        val target = File(baseDir, fileName)
        val basePath = baseDir.canonicalPath + File.separator
        if (!target.canonicalPath.startsWith(basePath)) {
            throw IllegalArgumentException("非法图片路径: $fileName")
        }
        return target
    }

    /**
     * Builds a client with 15 s connect and 30 s read timeouts on each call. Non-2xx responses and
     * empty bodies throw. The body is streamed in 8 KiB chunks, and an existing target file is
     * overwritten.
     */
    private fun downloadToFile(url: String, target: File) {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        val req = Request.Builder().url(url).build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw RuntimeException("图片下载失败 HTTP ${resp.code}")
            val body = resp.body ?: throw RuntimeException("图片响应体为空")
            body.byteStream().use { input ->
                FileOutputStream(target).use { out ->
                    val buf = ByteArray(8 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the download finished and left a non-empty file. Any exception gives
     * false.
     */
    suspend fun downloadCoverPublic(url: String, target: File): Boolean = withContext(Dispatchers.IO) {
        runCatching { downloadToFile(url, target); target.exists() && target.length() > 0 }.getOrElse { false }
    }

    /**
     * A null stream from the resolver becomes an exception, which importPdf turns into a failed
     * Result.
     */
    private fun copyUriToFile(uri: Uri, target: File) {
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(target).use { out ->
                val buf = ByteArray(8 * 1024)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                }
            }
        } ?: throw RuntimeException("无法读取文件: $uri")
    }

    /**
     * "_display_name" is the standard OpenableColumns display-name column. A missing column, an
     * empty cursor or any exception returns null.
     */
    private fun queryDisplayName(uri: Uri): String? {
        return try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    cursor.getColumnIndex("_display_name").takeIf { it >= 0 }?.let { cursor.getString(it) }
                } else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The file is streamed with the application/pdf media type.
     */
    private fun File.asPdfRequestBody(): RequestBody =
        asRequestBody("application/pdf".toMediaType())

    /**
     * 删除云端重排书 + 本地数据。
     * 任一步骤失败不会阻断整体清理。
     *
     * 流程：
     *   1. 请求后端删除该书
     *   2. 删除 Room 中 chapter_content + user_shelf_book
     *   3. 删除本地 source.pdf / images / cover.png 等缓存（best-effort）
     *   后端未确认删除时通过 onNotice 提示用户。
     */
    suspend fun deleteBook(bookId: Long, onNotice: (String) -> Unit = {}) {
        // The server counts as having deleted the book only when the response code is 200. A
        // thrown call is logged and treated as not confirmed.
        withContext(Dispatchers.IO) {
            val backendOk = try {
                val resp = pdfReflowApi.deleteBook(bookId)
                when (resp.code) {
                    200 -> true
                    else -> false
                }
            } catch (e: Exception) {
                Log.w("PdfCloudReflowService", "后端删除失败，仅清本地 bookId=$bookId err=${e.message}")
                false
            }

            // 本地数据无论如何都删
            try {
                // Each local step has its own try, so a failure in one is swallowed and the next
                // step still runs.
                chapterContentDao.deleteAllContentForBook(bookId)
            } catch (e: Exception) {
            }
            try {
                userShelfBookDao.deleteByBookId(bookId)
            } catch (e: Exception) {
            }
            // Removes the whole per-book folder, including source.pdf, the images directory and
            // cover.png.
            runCatching { File(reflowDir, bookId.toString()).deleteRecursively() }
            runCatching { File(reflowDir, "temp_${System.currentTimeMillis()}.pdf") }

            // The notice is sent only when the server did not confirm the delete. Local cleanup
            // has already run either way.
            if (!backendOk) {
                onNotice("OSS 资源将在下次启动时清理")
            }
        }
    }
}
