/*
 * Imports a user-picked EPUB: the file is copied in and parsed, then stored as a shelf row plus
 * chapter_content rows under a new negative book id. After that it is handed to
 * ContentUploadService. onProgress reports COPYING, PARSING, STORING and then DONE, or ERROR on
 * failure; an error also removes the rows and files the import wrote. deleteLocalBook removes a
 * finished import by id.
 */
package com.norbelix.reader.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.ChapterContentDao
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.local.entity.ChapterContentEntity
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.BookElement
import com.norbelix.reader.data.parser.EpubParseException
import com.norbelix.reader.data.parser.EpubParser
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/** EPUB 导入日志标签 */
private const val TAG = "EpubImportService"

/**
 * EPUB 导入服务 — 导入 + 解析 + 存储
 *
 * 职责：
 * 1. 接收用户选择的 EPUB 文件 URI
 * 2. 复制到 filesDir/epub/ 目录
 * 3. 调用 EpubParser 解析
 * 4. 解析输出（封面等）放在 filesDir/epub/{-bookId}/
 * 5. 章节内容 JSON 存入章节内容表
 * 6. 元数据写入书架表
 * 7. 触发 ContentUploadService 上传（失败不阻断导入）
 */
@Singleton
class EpubImportService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val epubParser: EpubParser,
    private val userShelfBookDao: UserShelfBookDao,
    private val chapterContentDao: ChapterContentDao,
    private val preferencesDataStore: PreferencesDataStore,
    private val importFileTypeDetector: ImportFileTypeDetector,
    private val contentUploadService: ContentUploadService,
) {

    companion object {
        private const val TAG = "EpubImportService"
    }

    /** EPUB 存储目录 */
    private val epubDir: File by lazy {
        // Created on first use; mkdirs ensures later writes into this folder do not fail because
        // it is missing.
        File(context.filesDir, "epub").also { it.mkdirs() }
    }

    /**
     * 检查 URI 是否指向 EPUB 文件（委托给 ImportFileTypeDetector）
     */
    suspend fun canHandle(uri: Uri): Boolean {
        // Only a URI detected as EPUB is handled by this service.
        return importFileTypeDetector.detect(uri) == ImportFileType.EPUB
    }

    /**
     * 导入 EPUB 文件
     *
     * @param uri 用户选择的 EPUB 文件 URI
     * @param onProgress 进度回调
     * @return 成功时包含 bookId 的 Result，失败时包含异常
     */
    suspend fun importEpub(
        uri: Uri,
        onProgress: (ImportProgress) -> Unit = { },
    ): Result<Long> = withContext(Dispatchers.IO) {
        // 生成 bookId（本地 EPUB 使用负数 ID）
        val bookId = -System.currentTimeMillis()
        try {

            // 1. 复制文件到私有目录
            onProgress(ImportProgress(ImportState.COPYING, message = "正在读取文件..."))
            // Copied under a temp name first. Example: id -123 → epub/temp_123.epub, later renamed
            // to epub/123.epub.
            val localFile = File(epubDir, "temp_${-bookId}.epub")
            // Throws EpubParseException when the resolver gives no stream, which also routes
            // through cleanup.
            copyUriToFile(uri, localFile)

            // A cancellation check throws here and lands in the generic catch, so the partial
            // import is cleaned up.
            ensureActive()

            // 2. 解析 EPUB
            onProgress(ImportProgress(ImportState.PARSING, message = "正在解析书籍..."))
            // Parser output such as the cover goes into epub/{-id}, the same folder
            // resolveBaseUrlForBook maps this id to.
            val coverDir = File(context.filesDir, "epub/${-bookId}")
            // Forwards per-chapter progress as current/total.
            val parseResult = epubParser.parse(localFile, coverDir) { current, total ->
                onProgress(ImportProgress(ImportState.PARSING, current, total, "正在解析章节 $current/$total..."))
            }

            ensureActive()

            // 3. 存储元数据
            onProgress(ImportProgress(ImportState.STORING, message = "正在保存数据..."))
            // 封面使用绝对路径
            val coverPath = parseResult.coverFile?.absolutePath

            // A missing or non-numeric stored user id becomes 0.
            val userId = getUserId()
            // The shelf row is written before the chapters, and until the rename below it points
            // at the temp file.
            userShelfBookDao.insertOrUpdate(
                UserShelfBookEntity(
                    userId = userId,
                    bookId = bookId,
                    title = parseResult.metadata.title,
                    author = parseResult.metadata.author,
                    coverLocalPath = coverPath,
                    lastReadAt = System.currentTimeMillis(),
                    addedAt = System.currentTimeMillis(),
                    isLocalBook = true,
                    epubFilePath = localFile.absolutePath,
                    totalChapters = parseResult.chapters.size,
                    language = parseResult.metadata.language,
                    fileSize = localFile.length(),
                )
            )

            // 4. 存储章节内容
            for (chapter in parseResult.chapters) {
                // Each chapter is serialized with ContentJsonSerializer and stored under (bookId,
                // chapter.index).
                val elementsJson = serializeElements(chapter.elements)
                chapterContentDao.insertContent(
                    ChapterContentEntity(
                        bookId = bookId,
                        chapterIndex = chapter.index,
                        contentJson = elementsJson,
                        chapterTitle = chapter.title,
                        chapterLevel = chapter.level,
                        tocAnchor = chapter.tocAnchor,
                    )
                )
            }

            // 5. 将临时文件重命名为正式文件名
            val persistentFile = File(epubDir, "${-bookId}.epub")
            if (localFile != persistentFile) {
                // The second shelf write below replaces the row so that epubFilePath and fileSize
                // refer to the final file name.
                localFile.renameTo(persistentFile)
                // 更新 epubFilePath 为正式文件路径
                userShelfBookDao.insertOrUpdate(
                    UserShelfBookEntity(
                        userId = userId,
                        bookId = bookId,
                        title = parseResult.metadata.title,
                        author = parseResult.metadata.author,
                        coverLocalPath = coverPath,
                        lastReadAt = System.currentTimeMillis(),
                        addedAt = System.currentTimeMillis(),
                        isLocalBook = true,
                        epubFilePath = persistentFile.absolutePath,
                        totalChapters = parseResult.chapters.size,
                        language = parseResult.metadata.language,
                        fileSize = persistentFile.length(),
                    )
                )
            }

            // DONE is reported before the upload starts, so the UI sees success without waiting
            // for the network.
            onProgress(ImportProgress(ImportState.DONE, message = "导入完成！"))
            Log.d(TAG, "EPUB imported: id=$bookId, title=${parseResult.metadata.title}, chapters=${parseResult.chapters.size}")

            // 触发云端上传，失败不阻断导入
            try {
                // upload returns null on its own failures. That value is ignored, and the import
                // succeeds either way.
                contentUploadService.upload(
                    bookId = bookId,
                    sourceFile = persistentFile,
                    sourceFormat = "epub",
                    title = parseResult.metadata.title,
                    author = parseResult.metadata.author,
                    coverLocalPath = coverPath,
                )
            } catch (e: Exception) {
                // 上传失败不影响主流程（书本已本地保存）
                Log.w(TAG, "EPUB cloud upload 触发失败（不阻断导入）：${e.message}", e)
            }

            // Returns the local negative id even when the upload linked a cloud id.
            Result.success(bookId)
        } catch (e: EpubParseException) {
            Log.e(TAG, "EPUB parse failed", e)
            // Parse errors and all other exceptions both remove partial rows and files before
            // ERROR is reported.
            deleteIncompleteImport(bookId)
            onProgress(ImportProgress(ImportState.ERROR, message = e.message ?: "解析失败"))
            Result.failure(e)
        } catch (e: Exception) {
            Log.e(TAG, "EPUB import failed", e)
            deleteIncompleteImport(bookId)
            onProgress(ImportProgress(ImportState.ERROR, message = "导入失败: ${e.message}"))
            Result.failure(e)
        }
    }

    /**
     * 删除本地 EPUB 书籍
     */
    suspend fun deleteLocalBook(bookId: Long) {
        withContext(Dispatchers.IO) {
            // Does nothing when no shelf row exists for the id, so files without a row are left in
            // place.
            val shelfBook = userShelfBookDao.getByBookId(bookId)
            if (shelfBook != null) {
                // 删除封面和文件目录
                val dir = File(context.filesDir, "epub/${-bookId}")
                if (dir.exists()) {
                    dir.deleteRecursively()
                }
                // 删除 EPUB 文件
                shelfBook.epubFilePath?.let { epubPath ->
                    File(epubPath).delete()
                }
                // 删除章节内容
                chapterContentDao.deleteAllContentForBook(bookId)
                // 删除书架记录
                userShelfBookDao.deleteByBookId(bookId)
                Log.d(TAG, "Deleted local book: id=$bookId")
            }
        }
    }

    // ========== 辅助方法 ==========

    /** Removes the rows, book file and cover folder written by an import that did not complete. */
    private suspend fun deleteIncompleteImport(bookId: Long) {
        // NonCancellable lets the Room deletes finish even when the import itself was cancelled.
        withContext(NonCancellable) {
            // Database errors are swallowed so the file deletions below still run.
            runCatching {
                chapterContentDao.deleteAllContentForBook(bookId)
                userShelfBookDao.deleteByBookId(bookId)
            }
            // Both the temp and the final names are deleted, because the failure may have happened
            // before or after the rename.
            File(epubDir, "temp_${-bookId}.epub").delete()
            File(epubDir, "${-bookId}.epub").delete()
            File(context.filesDir, "epub/${-bookId}").deleteRecursively()
        }
    }

    private suspend fun getUserId(): Long {
        return preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: 0L
    }

    private fun copyUriToFile(uri: Uri, target: File) {
        context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { output ->
                input.copyTo(output, bufferSize = 8192)
            }
        } ?: throw EpubParseException("无法读取文件: $uri")
    }

    /**
     * Stores chapters through ContentJsonSerializer, the same serializer
     * BookRepository.downloadAndLocalize uses, so imported and downloaded chapters share one JSON
     * format.
     */
    internal fun serializeElements(elements: List<BookElement>): String {
        return ContentJsonSerializer.serialize(elements)
    }
}
