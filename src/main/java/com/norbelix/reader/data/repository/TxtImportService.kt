/*
 * Imports a picked plain-text file as a local shelf book. importTxt runs on the IO dispatcher in
 * three stages, each reported through onProgress. First it copies the content URI to
 * filesDir/txt/<n>.txt. Then it detects the encoding and splits chapters. Finally it draws a cover
 * into filesDir/txt/<n>/ and writes one shelf row plus one content row per chapter. The book id is
 * the negated import time, and n is its absolute value; deleteLocalBook relies on the same naming.
 * If writing rows fails, the written rows and the book directory are removed before the error
 * reaches the outer handler. That handler deletes the copied file and reports ERROR. Cloud upload
 * runs only after DONE, and its exceptions are only logged.
 */
package com.norbelix.reader.data.repository

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.ChapterContentDao
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.local.entity.ChapterContentEntity
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.parser.EncodingDetector
import com.norbelix.reader.data.parser.TxtChapterSplitter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileNotFoundException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/** TXT 乱码嫌疑比例阈值。 */
const val SUSPICIOUS_RATIO_THRESHOLD = 0.05

private const val TAG = "TxtImportService"

/**
 * TXT 导入服务。
 *
 * 职责：
 * - 把外部 `.txt` 通过 ContentResolver 拷贝到应用私有目录
 * - 编码嗅探 + 切章 + 段落 JSON + 封面生成
 * - 写入章节内容与书架数据
 * - 通过 [onProgress] 通知 UI 进度
 * - 导入完成后触发云端归档，失败不阻断导入
 *
 * 返回 bookId = `-(System.currentTimeMillis())`。
 */
@Singleton
class TxtImportService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userShelfBookDao: UserShelfBookDao,
    private val chapterContentDao: ChapterContentDao,
    private val preferencesDataStore: PreferencesDataStore,
    private val importFileTypeDetector: ImportFileTypeDetector,
    /** 云端归档，不阻断导入 */
    private val contentUploadService: ContentUploadService
) {

    /** TXT 落地目录：filesDir/txt/ */
    private val txtDir: File by lazy {
        // Created on first access. A failed mkdirs is not checked here, so the problem shows up
        // when the copy opens its target file.
        File(context.filesDir, "txt").also { it.mkdirs() }
    }

    /**
     * 检查 URI 是否为 TXT（委托 [ImportFileTypeDetector]）。
     */
    suspend fun canHandle(uri: Uri): Boolean =
        importFileTypeDetector.detect(uri) == ImportFileType.TXT

    /**
     * Returns Result.success with the new book id. Any exception from any stage is logged and
     * reported as ERROR progress, then returned as Result.failure instead of being thrown.
     */
    suspend fun importTxt(
        uri: Uri,
        onProgress: (ImportProgress) -> Unit,
        onEncodingSuspicious: (Double) -> Unit = {}
    ): Result<Long> = withContext(Dispatchers.IO) {
        // Negating the current millis gives a negative id. For example, time 1234567 gives id
        // −1234567, and −absBookId gives 1234567 back for file and directory names.
        val absBookId = -(System.currentTimeMillis())
        try {
            // The display name usually still carries its extension. It is stored as the shelf
            // title and upload title as-is; only the cover generator strips ".txt".
            val displayName = queryDisplayName(uri) ?: "未命名"

            // ── Stage 1: 拷贝 ──
            onProgress(ImportProgress(ImportState.COPYING, message = "正在读取 TXT 文件..."))
            // The copy is named with the positive id. The outer catch below rebuilds this exact
            // path to delete it.
            val storedFile = File(txtDir, "${-absBookId}.txt")
            copyUriToFile(uri, storedFile)
            // Stops here if the coroutine was cancelled during the copy, before the whole file is
            // read and parsed.
            ensureActive()

            // ── Stage 2: 解析 ──
            onProgress(ImportProgress(ImportState.PARSING, message = "正在解析 TXT..."))
            // The entire file is loaded into memory, so memory use grows with the size of the text
            // file.
            val rawBytes = storedFile.readBytes()
            val decoded = EncodingDetector.detect(rawBytes)
            // The check is strictly greater than 0.05, so 5% suspicious characters does not
            // trigger the callback. The callback is advisory only, and the import continues with
            // the detected text.
            if (decoded.suspiciousRatio > SUSPICIOUS_RATIO_THRESHOLD) {
                onEncodingSuspicious(decoded.suspiciousRatio)
            }
            // The chapter count sets both the STORING progress total and totalChapters on the
            // shelf row.
            val chapters = TxtChapterSplitter.split(decoded.text)
            ensureActive()

            // ── Stage 3: 生成封面 + 入库 ──
            onProgress(
                ImportProgress(
                    ImportState.STORING,
                    0,
                    total = chapters.size,
                    message = "正在保存数据..."
                )
            )
            // The book directory sits next to the copied file, for example txt/1234567.txt and
            // txt/1234567/. Both deleteLocalBook and the rollback below remove it by that name.
            val bookDir = File(context.filesDir, "txt/${-absBookId}").also { it.mkdirs() }
            val coverFile = File(bookDir, "cover.png")
            // Runs before the inner try, so a cover failure goes straight to the outer catch.
            TxtCoverGenerator.generate(displayName, coverFile)

            // Falls back to user id 0 when no id is stored or the stored value is not a number.
            val userId = getUserId()
            val entity = UserShelfBookEntity(
                userId = userId,
                bookId = absBookId,
                title = displayName,
                author = "未知作者",
                addedAt = System.currentTimeMillis(),
                isLocalBook = true,
                epubFilePath = storedFile.absolutePath,
                sourceFormat = "txt",
                totalChapters = chapters.size,
                fileSize = storedFile.length(),
                coverLocalPath = coverFile.absolutePath
            )
            // Only the database writes are covered here. A failure rolls back this book's rows and
            // directory, and the copied file is left to the outer catch.
            try {
                userShelfBookDao.insertOrUpdate(entity)

                // chapterIndex is the zero-based position in split order, so the first chapter is 0.
                chapters.forEachIndexed { idx, ch ->
                    val json = ContentJsonSerializer.serialize(ch.elements)
                    // Rows are inserted one at a time in split order. If an insert fails midway,
                    // the rows already written are removed in the catch below.
                    chapterContentDao.insertContent(
                        ChapterContentEntity(
                            bookId = absBookId,
                            chapterIndex = idx,
                            chapterTitle = ch.title,
                            contentJson = json
                        )
                    )
                }
            } catch (e: Exception) {
                // A partly stored book is removed with its rows and files before the error is reported.
                withContext(NonCancellable) {
                    // runCatching keeps a failing delete from replacing the original exception.
                    // The directory is still removed even when the row deletes fail.
                    runCatching {
                        chapterContentDao.deleteAllContentForBook(absBookId)
                        userShelfBookDao.deleteByBookId(absBookId)
                    }
                    // Runs inside NonCancellable, so the cleanup completes even when the import
                    // failed because its coroutine was cancelled.
                    bookDir.deleteRecursively()
                }
                // Rethrown to the outer catch, which deletes the copied .txt file and reports
                // ERROR.
                throw e
            }

            // DONE is reported before the upload attempt, so the UI sees completion no matter how
            // the upload goes.
            onProgress(ImportProgress(ImportState.DONE, message = "导入完成！"))
            android.util.Log.d(
                "TxtImportService",
                "TXT imported: id=$absBookId, title=$displayName, " +
                    "chapters=${chapters.size}, encoding=${decoded.encoding}"
            )

            // 云端归档（失败不阻断导入）
            try {
                // Its exceptions are only logged. The book id is returned even when this call
                // fails.
                contentUploadService.upload(
                    bookId = absBookId,
                    sourceFile = storedFile,
                    sourceFormat = "txt",
                    title = displayName,
                    author = "未知作者",
                    coverLocalPath = coverFile.absolutePath
                )
            } catch (e: Exception) {
                android.util.Log.w("TxtImportService", "TXT cloud upload 触发失败（不阻断导入）：${e.message}", e)
            }

            Result.success(absBookId)
        } catch (e: Exception) {
            android.util.Log.e("TxtImportService", "TXT import failed", e)
            // Same path as storedFile. If the failure came before the copy created the file,
            // delete simply returns false.
            File(txtDir, "${-absBookId}.txt").delete()
            onProgress(ImportProgress(ImportState.ERROR, message = "导入失败: ${e.message}"))
            Result.failure(e)
        }
    }

    /** 删除该 TXT 的本地文件 + 解析产物（章节内容、书架行）。 */
    suspend fun deleteLocalBook(bookId: Long) {
        withContext(Dispatchers.IO) {
            // Without a shelf row, nothing is deleted, not even files left under the same id.
            val book = userShelfBookDao.getByBookId(bookId) ?: return@withContext
            // 删除书籍目录（封面等），目录名为 bookId 的绝对值
            File(context.filesDir, "txt/${-bookId}").takeIf { it.exists() }?.deleteRecursively()
            // 删除原始文件
            book.epubFilePath?.let { File(it).delete() }
            // 删除章节内容 + 书架行
            chapterContentDao.deleteAllContentForBook(bookId)
            // The shelf row goes last, after its chapter content has been removed.
            userShelfBookDao.deleteByBookId(bookId)
            android.util.Log.d("TxtImportService", "Deleted local TXT book: id=$bookId")
        }
    }

    private suspend fun getUserId(): Long {
        val userIdStr = preferencesDataStore.getUserIdSync()
        // For example, "42" gives 42, while "abc" or a missing id gives 0.
        return userIdStr?.toLongOrNull() ?: 0L
    }

    @Throws(FileNotFoundException::class)
    private fun copyUriToFile(uri: Uri, target: File) {
        // A null stream from the resolver becomes an IllegalStateException, which importTxt turns
        // into a failure result.
        val input = context.contentResolver.openInputStream(uri)
            ?: throw IllegalStateException("无法读取 TXT 文件: $uri")
        // Both streams are closed by use, and data is copied in 8 KiB chunks. Any existing target
        // file is overwritten.
        input.use { stream ->
            target.outputStream().use { out -> stream.copyTo(out, bufferSize = 8 * 1024) }
        }
    }

    /**
     * Returns DISPLAY_NAME from the first row. It falls back to the URI's last path segment when
     * the cursor is null or empty, or when the query throws. The result can still be null.
     */
    private fun queryDisplayName(uri: Uri): String? {
        return try {
            context.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // A missing column throws here, and the outer catch turns that into the
                    // lastPathSegment fallback.
                    cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                } else null
            } ?: uri.lastPathSegment
        } catch (e: Exception) {
            android.util.Log.w("TxtImportService", "queryDisplayName failed, fallback to lastPathSegment", e)
            uri.lastPathSegment
        }
    }
}
