/*
 * Publishes a locally imported book to the content server and links its shelf row to the resulting
 * cloud book. upload hashes the source file and the stored chapter JSON, then asks upload-meta
 * which of the two the server already holds. Depending on the answer it uploads nothing, only the
 * chapters, or the source file plus the chapters. The cloud id it gets back is written to the
 * shelf row and then backfilled into highlights and progress. Every failure, HTTP errors included,
 * is logged and becomes a null result.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.api.ContentApi
import com.norbelix.reader.data.local.db.ChapterContentDao
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.model.ChapterUploadResponse
import com.norbelix.reader.data.model.UploadMetaRequest
import com.norbelix.reader.data.model.UploadMode
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Builds a String body through the deprecated RequestBody.create overload, which is why the
 * deprecation warning is suppressed.
 */
@Suppress("DEPRECATION")
private fun String.toRequestBody(contentType: MediaType?): RequestBody =
    RequestBody.create(contentType, this)

/**
 * 上传编排。
 *
 * 调用顺序：
 * 1. 算双 hash（源文件 contentHash + 章节 JSON jsonHash）
 * 2. POST upload-meta 探测
 * 3. switch (uploadMode)
 *    - FULL_HIT → 直接复用 cloudBookId
 *    - PARTIAL  → 只上传章节
 *    - FULL_UPLOAD → 上传原文件 + 章节
 * 4. markCloudHosted(bookId, cloudBookId, contentHash)
 * 5. backfillAll 回填划线与进度
 *
 * 任何失败 → 记录日志并返回 null。
 */
@Singleton
class ContentUploadService @Inject constructor(
    private val contentApi: ContentApi,
    private val userShelfBookDao: UserShelfBookDao,
    private val chapterContentDao: ChapterContentDao,
    private val backfillService: CloudBookBackfillService,
) {

    /**
     * @param coverLocalPath 本地封面文件绝对路径。null/空白/不存在 → 跳过封面上传。
     */
    suspend fun upload(
        bookId: Long,
        sourceFile: File,
        sourceFormat: String,
        title: String,
        author: String,
        coverLocalPath: String? = null,
    ): Long? {
        // Checked first so that hashing never runs on a missing file.
        if (!sourceFile.exists()) {
            Log.e(TAG, "upload 失败：sourceFile 不存在 path=${sourceFile.absolutePath} bookId=$bookId")
            return null
        }
        try {
            // 双 hash：contentHash 针对源文件，jsonHash 针对章节 JSON
            val contentHash = sha256Hex(sourceFile)
            val chaptersJson = collectChaptersJson(bookId)
            // Chapters must already be in chapter_content. With none, null is returned before any
            // network call.
            if (chaptersJson.isEmpty()) {
                Log.e(TAG, "upload 失败：bookId=$bookId 无章节内容（未导入或 Room 未提交）")
                return null
            }
            // jsonHash = 章节 JSON 以换行拼接后的 SHA-256
            val jsonHash = sha256TextHex(chaptersJson.joinToString("\n"))
            Log.i(TAG, "upload 双 hash 计算完成 bookId=$bookId contentHash=${contentHash.take(8)}... jsonHash=${jsonHash.take(8)}... chapters=${chaptersJson.size}")

            // ext 与 sourceFormat 取同一值
            val metaRequest = UploadMetaRequest(
                contentHash = contentHash,
                jsonHash = jsonHash,
                fileSize = sourceFile.length(),
                sourceFormat = sourceFormat,
                title = title,
                ext = sourceFormat,
            )
            Log.d(
                TAG,
                "upload-meta 请求体 bookId=$bookId contentHash=${metaRequest.contentHash.take(8)}... jsonHash=${metaRequest.jsonHash.take(8)}... " +
                    "fileSize=${metaRequest.fileSize} sourceFormat='${metaRequest.sourceFormat}' title='${metaRequest.title}' ext='${metaRequest.ext}'",
            )
            val metaEnvelope = contentApi.uploadMeta(metaRequest)
            // A failure envelope returns null here; HTTP errors throw and reach the catch below.
            if (!metaEnvelope.isSuccess) {
                Log.e(TAG, "upload-meta 失败 bookId=$bookId code=${metaEnvelope.code} message=${metaEnvelope.message} （检查 JWT 鉴权 / contentHash-jsonHash 格式）")
                return null
            }
            val meta = metaEnvelope.data
            if (meta == null) {
                Log.e(TAG, "upload-meta 响应 data 为空 bookId=$bookId（反序列化失败？）")
                return null
            }
            Log.i(TAG, "upload-meta 探测完成 bookId=$bookId exists=${meta.exists} existsPartial=${meta.existsPartial} cloudBookId=${meta.cloudBookId} mode=${meta.uploadMode()}")

            // 非双命中时先上传封面；封面上传失败不阻断主流程。
            val coverOssKey = if (meta.uploadMode() == UploadMode.FULL_HIT) {
                // 双命中：不上传封面，本地有封面时沿用约定的 key
                if (coverLocalPath?.isNotBlank() == true && File(coverLocalPath).exists()) {
                    "content/$contentHash/cover.png"
                } else ""
            } else {
                // In the other modes the cover is uploaded first, so its key can be sent with
                // every chapter. A failure envelope gives an empty key.
                uploadCoverIfPresent(coverLocalPath, contentHash)
            }

            val cloudBookId = when (meta.uploadMode()) {
                UploadMode.FULL_HIT -> {
                    Log.i(TAG, "双命中，复用 cloudBookId=${meta.cloudBookId}")
                    // The id comes straight from upload-meta. If it is null, the upload ends with
                    // null below.
                    meta.cloudBookId
                }
                UploadMode.PARTIAL -> {
                    // 部分命中：仅上传章节 JSON；未返回 cloudBookId 时沿用 upload-meta 的值
                    Log.i(TAG, "部分命中（contentHash 命中 / jsonHash 不一致），仅传 chaptersJson")
                    // The id from the last chapter's response is used; when it is null,
                    // upload-meta's id is used instead.
                    uploadChapters(
                        bookId, chaptersJson, contentHash, jsonHash,
                        sourceFormat, title, author, sourceFile.length(),
                        coverOssKey = coverOssKey,
                    ) ?: meta.cloudBookId
                }
                UploadMode.FULL_UPLOAD -> {
                    // 双不命中：完整上传原文件 + 章节
                    Log.i(TAG, "双不命中，完整上传 source + chapters")
                    // Throws on failure, so chapters are never sent after a rejected source
                    // upload. In this mode there is no fallback to upload-meta's id.
                    uploadOriginalFile(sourceFile, contentHash, sourceFormat)
                    uploadChapters(
                        bookId, chaptersJson, contentHash, jsonHash,
                        sourceFormat, title, author, sourceFile.length(),
                        coverOssKey = coverOssKey,
                    )
                }
            }

            if (cloudBookId == null) {
                Log.w(TAG, "服务端未返回 cloudBookId")
                return null
            }

            // 标记书架书籍已托管到云端（cloudBookId + contentHash）
            userShelfBookDao.markCloudHosted(bookId, cloudBookId, contentHash)

            // 回填划线与进度到云端，返回回填行数
            val backfillSum = backfillService.backfillAll(bookId, cloudBookId)
            // Runs after the shelf row is marked. If backfill throws, the row stays marked while
            // upload returns null through the catch.
            Log.i(TAG, "upload 完成 bookId=$bookId → cloudBookId=$cloudBookId, backfill 划线+进度 ${backfillSum.toInt()} 行")
            return cloudBookId
        } catch (e: Exception) {
            // Retrofit's HttpException carries the error body, which is read here for the log
            // only. The read is wrapped so that a second failure cannot escape.
            val httpEx = e as? HttpException
            if (httpEx != null) {
                val body = runCatching { httpEx.response()?.errorBody()?.string() }.getOrNull()
                Log.w(TAG, "upload 失败 bookId=$bookId err=${e.message} code=${httpEx.code()} body=$body", e)
            } else {
                Log.w(TAG, "upload 失败 bookId=$bookId err=${e.message}", e)
            }
            return null
        }
    }

    private suspend fun uploadOriginalFile(sourceFile: File, contentHash: String, ext: String) {
        // Any unknown extension is sent as a generic binary type.
        val mime = when (ext.lowercase()) {
            "epub" -> "application/epub+zip"
            "txt" -> "text/plain"
            else -> "application/octet-stream"
        }
        // Uses the multipart field name "file" and the local file name; the body is read from
        // disk.
        val part = MultipartBody.Part.createFormData(
            "file",
            sourceFile.name,
            sourceFile.asRequestBody(mime.toMediaTypeOrNull()),
        )
        val result = contentApi.uploadOriginal(
            file = part,
            contentHash = contentHash.toPlainTextBody(),
            ext = ext.toPlainTextBody(),
        )
        if (!result.isSuccess) {
            Log.w(TAG, "uploadOriginal 失败 code=${result.code} message=${result.message}")
            // Aborts the upload; upload's catch turns this into null.
            throw RuntimeException("upload original failed: ${result.message}")
        }
        Log.i(TAG, "uploadOriginal 成功 key=${result.data}")
    }

    private suspend fun uploadChapters(
        bookId: Long,
        chaptersJson: List<String>,
        contentHash: String,
        jsonHash: String,
        sourceFormat: String,
        title: String,
        author: String,
        fileSize: Long,
        coverOssKey: String,
    ): Long? {
        // 逐章上传；任意章失败即抛异常。最后一章的响应携带 cloudBookId。
        var lastResponse: ChapterUploadResponse? = null
        // Chapters are sent one at a time in list order, with the list index as chapterIndex.
        // Every request repeats the totals and metadata. isFinal is true only for the last, e.g. 3
        // chapters → false, false, true.
        chaptersJson.forEachIndexed { index, value ->
            val isLast = index == chaptersJson.size - 1
            Log.d(TAG, "uploadChapterJson 上传 idx=$index len=${value.length} isEmpty=${value.isBlank() || value == """{"text":"","images":[],"blocks":[]}"""}")
            val envelope = contentApi.uploadChapterJson(
                contentHash = contentHash.toPlainTextBody(),
                jsonHash = jsonHash.toPlainTextBody(),
                chapterIndex = index.toString().toPlainTextBody(),
                contentJson = value.toPlainTextBody(),
                isFinal = isLast.toString().toPlainTextBody(),
                sourceFormat = sourceFormat.toPlainTextBody(),
                title = title.toPlainTextBody(),
                author = author.toPlainTextBody(),
                totalChapters = chaptersJson.size.toString().toPlainTextBody(),
                fileSize = fileSize.toString().toPlainTextBody(),
                // 每次都带封面 key；无封面时为空字符串
                coverOssKey = coverOssKey.toPlainTextBody(),
            )
            if (!envelope.isSuccess) {
                Log.w(TAG, "uploadChapter 失败 idx=$index code=${envelope.code} message=${envelope.message}")
                // The first failing chapter stops the loop; chapters already sent stay uploaded.
                throw RuntimeException("upload chapter $index failed: ${envelope.message}")
            }
            if (isLast) lastResponse = envelope.data
            Log.d(TAG, "uploadChapter 成功 idx=$index/$isLast")
        }
        // Null when the last response had no data or no id.
        return lastResponse?.cloudBookId
    }

    /**
     * 收集本书全部章节的 contentJson，按 chapterIndex 升序排列。
     */
    private suspend fun collectChaptersJson(bookId: Long): List<String> {
        // Reads the rows stored under the local bookId, so the import must have written its
        // chapters before upload runs.
        val entities = chapterContentDao.getAllContentForBook(bookId)
        // 诊断日志 —— 输出 contentJson 长度 + 前 50 字符
        val sorted = entities.sortedBy { it.chapterIndex }
        sorted.forEach { entity ->
            val preview = entity.contentJson.take(50).replace("\n", "\\n")
            Log.d(TAG, "collectChaptersJson bookId=$bookId idx=${entity.chapterIndex} len=${entity.contentJson.length} preview=$preview")
        }
        // Sorted by chapterIndex so jsonHash and the upload order do not depend on the DAO's row
        // order.
        return sorted.map { it.contentJson }
    }

    // ── 封面上传 ────────────────────────────────────────────

    /**
     * 上传本地封面 PNG；成功 → 返回 `content/{contentHash}/cover.png`；
     * 失败/未提供 → 返回空字符串。失败不阻断主流程。
     */
    private suspend fun uploadCoverIfPresent(coverLocalPath: String?, contentHash: String): String {
        // A null, blank or nonexistent path returns an empty key without sending anything.
        if (!hasLocalCover(coverLocalPath)) return ""
        // Non-null once hasLocalCover has passed.
        val checkedCoverPath = coverLocalPath!!
        val coverFile = File(checkedCoverPath)
        // Sent as image/png whatever the file's actual format.
        val part = MultipartBody.Part.createFormData(
            "file",
            coverFile.name,
            coverFile.asRequestBody("image/png".toMediaTypeOrNull()),
        )
        val envelope = contentApi.uploadCover(
            file = part,
            contentHash = contentHash.toPlainTextBody(),
        )
        // Only a failure envelope is absorbed here; an exception thrown by the call propagates to
        // upload's catch.
        if (!envelope.isSuccess) {
            Log.w(TAG, "uploadCover 失败 code=${envelope.code} message=${envelope.message}（不阻断上传）")
            return ""
        }
        // The key is built locally from contentHash, not read from the response.
        val key = "content/$contentHash/cover.png"
        Log.i(TAG, "uploadCover 成功 key=$key")
        return key
    }

    /** 检查 coverLocalPath 是不是一个真实存在的本地文件。 */
    private fun hasLocalCover(coverLocalPath: String?): Boolean =
        !coverLocalPath.isNullOrBlank() && File(coverLocalPath).exists()

    // ── hash helper ──────────────────────────────────────────────────────

    /** 流式计算文件 SHA-256。 */
    private fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { stream ->
            val buffer = ByteArray(8192)
            // Reads 8 KB at a time until the end of the stream, so the file never sits whole in
            // memory.
            var read = stream.read(buffer)
            while (read > 0) {
                digest.update(buffer, 0, read)
                read = stream.read(buffer)
            }
        }
        return digest.digest().toHex()
    }

    /** 文本 SHA-256（用于 jsonHash 计算，源数据是聚合后的 chaptersJson 拼接）。 */
    private fun sha256TextHex(text: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // Hashes the UTF-8 bytes of the joined text.
        digest.update(text.toByteArray(Charsets.UTF_8))
        return digest.digest().toHex()
    }

    // Two lowercase hex digits per byte, so a 32-byte digest gives 64 characters.
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private fun File.asRequestBody(contentType: MediaType?): RequestBody =
        RequestBody.create(contentType, this)

    private fun String.toPlainTextBody(): RequestBody =
        this.toRequestBody("text/plain".toMediaTypeOrNull())

    companion object { private const val TAG = "ContentUpload" }
}
