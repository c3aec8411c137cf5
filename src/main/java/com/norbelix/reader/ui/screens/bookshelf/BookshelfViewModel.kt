/*
 * Drives the bookshelf screen. It watches the stored user id, syncs that user's shelf from the
 * network when the id changes, and mirrors the Room shelf flow into uiState as UserBook lists.
 * Imports choose a service by file type and stream each ImportProgress into importProgress. When a
 * service returns a failed Result, that progress is replaced by an ERROR entry. Removal is routed
 * by the Room row's origin to the repository, a format-specific import service, or the shelf API.
 * The import methods, cancelImport and the TXT callbacks share importJob and
 * lastTxtSuspiciousRatio.
 */
package com.norbelix.reader.ui.screens.bookshelf

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.UserBook
import com.norbelix.reader.data.repository.EpubImportService
import com.norbelix.reader.data.repository.ImportFileType
import com.norbelix.reader.data.repository.ImportProgress
import com.norbelix.reader.data.repository.ImportState
import com.norbelix.reader.data.repository.PdfCloudReflowImportService
import com.norbelix.reader.data.repository.PdfImportService
import com.norbelix.reader.data.repository.SUSPICIOUS_RATIO_THRESHOLD
import com.norbelix.reader.data.repository.TxtImportService
import com.norbelix.reader.data.repository.UserShelfRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Maps a Room row to the UI model, used for every shelf emission. Both id and bookId take the
 * row's bookId. A null lastReadAt stays null, and addedAt is passed through toString.
 */
fun UserShelfBookEntity.toUserBook(): UserBook = UserBook(
    id = bookId,
    bookId = bookId,
    title = title,
    author = author,
    progress = progress,
    lastReadAt = lastReadAt?.let { formatTimestamp(it) },
    currentCfi = currentCfi,
    readDuration = readDuration,
    isFinished = isFinished,
    addedAt = addedAt.toString(),
    coverUrl = coverUrl,
    bookTitle = bookTitle,
    bookTitleZh = bookTitleZh,
    bookDescriptionZh = descriptionZh,
    isLocalBook = isLocalBook,
    coverLocalPath = coverLocalPath,
    totalChapters = totalChapters,
    cloudCoverUrl = cloudCoverUrl
)

// Formats an epoch-millisecond timestamp as ISO-8601, falling back to the raw number.
private fun formatTimestamp(timestamp: Long): String {
    // Instant.ofEpochMilli throws for values beyond Instant's range. In range, 0 gives
    // "1970-01-01T00:00:00Z".
    return try {
        Instant.ofEpochMilli(timestamp).toString()
    } catch (e: Exception) {
        timestamp.toString()
    }
}

@HiltViewModel
class BookshelfViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore,
    private val userShelfRepository: UserShelfRepository,
    private val epubImportService: EpubImportService,
    private val pdfImportService: PdfImportService,
    private val pdfCloudReflowImportService: PdfCloudReflowImportService,
    private val txtImportService: TxtImportService,
    private val userShelfBookDao: UserShelfBookDao,
) : ViewModel() {

    /**
     * Starts as Loading and becomes Success on the first emission of the shelf flow in init.
     */
    private val _uiState = MutableStateFlow<BookshelfUiState>(BookshelfUiState.Loading)
    val uiState: StateFlow<BookshelfUiState> = _uiState.asStateFlow()

    /**
     * Shows AUTO until init has read the stored preference.
     */
    private val _titleDisplayPreference = MutableStateFlow(UserBook.TitleDisplay.AUTO)
    val titleDisplayPreference: StateFlow<UserBook.TitleDisplay> =
        _titleDisplayPreference.asStateFlow()

    /** 下拉刷新中标志 */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Set only when a numeric user id is emitted. While it is null, refresh and the server branch
     * of removeBook do nothing.
     */
    private var userId: Long? = null

    /** 导入进度状态：null 表示无进行中的导入 */
    private val _importProgress = MutableStateFlow<ImportProgress?>(null)
    val importProgress: StateFlow<ImportProgress?> = _importProgress.asStateFlow()

    /** 导入完成后的非致命提示（例如编码异常），UI 层读取后 consume。 */
    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()

    /**
     * Holds the most recently launched import coroutine, so cancelImport can stop it.
     */
    private var importJob: Job? = null

    /**
     * 上一次从网络同步的 userId，防止同一用户重复同步。
     * 使用 Long? 区分「从未同步」(null) 与具体 userId。
     */
    private var lastSyncedUserId: Long? = null

    /**
     * 读取书名显示偏好，并观察当前用户的书架 Flow，书架变化即时反映到 UI。
     */
    init {
        // Reads the preference once with first(). "original" and "chinese" map to their enums, and
        // any other stored value falls back to AUTO.
        viewModelScope.launch {
            val titleDisplay = preferencesDataStore.bookTitleDisplay.first()
            _titleDisplayPreference.value = when (titleDisplay) {
                "original" -> UserBook.TitleDisplay.ORIGINAL
                "chinese" -> UserBook.TitleDisplay.CHINESE
                else -> UserBook.TitleDisplay.AUTO
            }
        }
        // flatMapLatest drops the previous user's book flow whenever a new id arrives, so the UI
        // only shows the current user's rows. A missing or non-numeric id yields Success with an
        // empty list, not Loading.
        viewModelScope.launch {
            // 监听 userId：若为新用户，先从网络同步一次
            preferencesDataStore.userId
                .flatMapLatest { uidStr ->
                    val uid = uidStr?.toLongOrNull()
                    if (uid != null) {
                        userId = uid
                        // 新用户（或 userId 变更）时强制网络同步
                        if (uid != lastSyncedUserId) {
                            lastSyncedUserId = uid
                            userShelfRepository.syncFromNetwork(uid)
                        }
                        userShelfRepository.getBooksFlow(uid)
                            .map { entities -> entities.map { it.toUserBook() } }
                    } else {
                        flowOf(emptyList())
                    }
                }
                .collect { books ->
                    _uiState.value = BookshelfUiState.Success(books)
                }
        }
    }

    /** 从网络同步书架（下拉刷新用） */
    fun refresh() {
        // Without a known user this returns early, and isRefreshing stays false.
        val uid = userId?: return
        _isRefreshing.value = true
        // The flag is cleared only when the repository invokes this callback.
        userShelfRepository.syncFromNetwork(uid) {
            _isRefreshing.value = false
        }
    }

    /**
     * 缓存缺失封面
     *
     * cloudCoverUrl 有值但 coverLocalPath 为空/文件不存在时，
     * 异步从远程下载封面缓存到本地 shelf_covers/ 目录。
     * 已有本地缓存的跳过，避免重复下载。
     */
    fun cacheMissingCovers(books: List<UserBook>) {
        // Downloads run one book at a time inside a single coroutine. The DAO update lets the
        // shelf flow re-emit the book with its local path.
        viewModelScope.launch {
            val coverDir = File(context.filesDir, "shelf_covers")
            coverDir.mkdirs()
            var cached = 0
            for (book in books) {
                try {
                    // 已有封面缓存的跳过
                    val localPath = book.coverLocalPath
                    // A stored path counts only if the file still exists, so deleted cache files
                    // are downloaded again.
                    if (!localPath.isNullOrBlank() && File(localPath).exists()) continue
                    // The "http" prefix check also admits https URLs. Blank or other schemes are
                    // skipped.
                    if (book.cloudCoverUrl.isNullOrBlank() || !book.cloudCoverUrl.startsWith("http")) continue
                    // One file per bookId, so a later download for the same book reuses the same
                    // name.
                    val dest = File(coverDir, "cover_${book.bookId}.png")
                    val success = pdfCloudReflowImportService.downloadCoverPublic(book.cloudCoverUrl, dest)
                    if (success) {
                        val updated = userShelfBookDao.updateCoverLocalPath(book.bookId, dest.absolutePath)
                        cached++
                        Log.d("DiagShelfCover", "cacheMissingCovers CACHED bookId=${book.bookId} rowsUpdated=$updated → ${dest.absolutePath}")
                    } else {
                        Log.w("DiagShelfCover", "cacheMissingCovers download failed bookId=${book.bookId} url=${book.cloudCoverUrl}")
                    }
                } catch (e: Exception) {
                    Log.w("DiagShelfCover", "cacheMissingCovers failed for bookId=${book.bookId}", e)
                }
            }
            if (cached > 0) {
                Log.d("DiagShelfCover", "cacheMissingCovers done: cached=$cached of ${books.size}")
            }
        }
    }

    fun updateTitleDisplayPreference(preference: UserBook.TitleDisplay) {
        viewModelScope.launch {
            // The inverse of the mapping in init, so a saved value reads back as the same enum.
            val value = when (preference) {
                UserBook.TitleDisplay.ORIGINAL -> "original"
                UserBook.TitleDisplay.CHINESE -> "chinese"
                UserBook.TitleDisplay.AUTO -> "auto"
            }
            // The in-memory value changes only after the save returns without throwing.
            preferencesDataStore.saveBookTitleDisplay(value)
            _titleDisplayPreference.value = preference
        }
    }

    /**
     * 从 ContentUri 导入一本 Epub 电子书。
     *
     * 导入在 viewModelScope 内启动，ViewModel 销毁时自动取消。
     */
    fun importEpub(uri: Uri) {
        importJob = viewModelScope.launch {
            // Shows the dialog at once, before the service reports its own progress.
            _importProgress.value = ImportProgress(
                state = ImportState.COPYING,
                message = "正在准备导入...",
            )
            val result = epubImportService.importEpub(uri) { progress ->
                _importProgress.value = progress
            }
            // On success the last progress from the service is left as it is. Only a failure
            // overwrites it, using the exception message or a fallback text.
            if (result.isFailure) {
                _importProgress.value = ImportProgress(
                    state = ImportState.ERROR,
                    message = result.exceptionOrNull()?.message ?: "导入失败",
                )
            }
        }
    }

    /**
     * 本地文件导入入口：自动识别 pdf / epub / txt，分发到对应 ImportService。
     * 识别优先级：PDF（云端重排入口）→ EPUB → TXT → 不支持时给出错误。
     */
    fun importLocalFile(uri: Uri) {
        importJob = viewModelScope.launch {
            _importProgress.value = ImportProgress(
                state = ImportState.COPYING,
                message = "正在识别文件类型...",
            )
            // The canHandle probes run on Dispatchers.IO. The first match wins, so PDF outranks
            // EPUB, and EPUB outranks TXT.
            val fileType = withContext(Dispatchers.IO) {
                when {
                    pdfImportService.canHandle(uri) -> ImportFileType.PDF
                    epubImportService.canHandle(uri) -> ImportFileType.EPUB
                    txtImportService.canHandle(uri) -> ImportFileType.TXT
                    else -> ImportFileType.UNKNOWN
                }
            }
            when (fileType) {
                ImportFileType.PDF -> {
                    _importProgress.value = ImportProgress(
                        state = ImportState.COPYING,
                        message = "正在准备导入 PDF...",
                    )
                    // PDFs go to the cloud reflow service. pdfImportService is used here only to
                    // detect the type.
                    val result = pdfCloudReflowImportService.importPdf(uri) { progress ->
                        _importProgress.value = progress
                    }
                    if (result.isFailure) {
                        _importProgress.value = ImportProgress(
                            state = ImportState.ERROR,
                            message = result.exceptionOrNull()?.message ?: "导入失败",
                        )
                    }
                }
                ImportFileType.EPUB -> {
                    // Launches a new coroutine and repoints importJob at it; the detecting
                    // coroutine then finishes.
                    importEpub(uri)
                }
                ImportFileType.TXT -> {
                    importTxt(uri)
                }
                ImportFileType.UNKNOWN -> {
                    _importProgress.value = ImportProgress(
                        state = ImportState.ERROR,
                        message = "不支持的文件格式（仅支持 EPUB / PDF / TXT）",
                    )
                }
            }
        }
    }

    /**
     * 消费一次性通知（例如 TXT 编码异常提示），避免 UI 重复显示。
     */
    fun consumeNotice() {
        // Clears the notice so the UI shows it only once.
        _notice.value = null
    }

    /** 导入本地 TXT。附 U+FFFD 阈值检查，超过 5% 给用户提示。 */
    private fun importTxt(uri: Uri) {
        importJob = viewModelScope.launch {
            // A clean import must not show the notice left by an earlier suspicious one.
            lastTxtSuspiciousRatio = 0.0
            _importProgress.value = ImportProgress(
                state = ImportState.COPYING,
                message = "正在准备导入 TXT...",
            )
            val result = txtImportService.importTxt(
                uri = uri,
                onProgress = { progress ->
                    _importProgress.value = progress
                    // 导入完成（DONE）时再判断是否要提示编码异常。
                    if (progress.state == ImportState.DONE && lastTxtSuspiciousRatio > SUSPICIOUS_RATIO_THRESHOLD) {
                        _notice.value = "检测到编码异常，部分内容可能乱码"
                    }
                },
                onEncodingSuspicious = { ratio ->
                    lastTxtSuspiciousRatio = ratio
                    Log.w("BookshelfVM", "TXT 编码异常: U+FFFD 占比 ${"%.2f".format(ratio)}")
                },
            )
            if (result.isFailure) {
                _importProgress.value = ImportProgress(
                    state = ImportState.ERROR,
                    message = result.exceptionOrNull()?.message ?: "导入失败",
                )
            }
        }
    }

    /** 上一次 TXT 导入的可疑字符占比（由 onEncodingSuspicious 回调更新，供 importTxt 的 onProgress 判断提示）。 */
    @Volatile
    private var lastTxtSuspiciousRatio: Double = 0.0

    /**
     * 取消当前进行中的导入任务。
     *
     * 取消后清除进度状态。
     */
    fun cancelImport() {
        // Clearing progress after the cancel closes the dialog immediately, without waiting for
        // the service.
        importJob?.cancel()
        importJob = null
        _importProgress.value = null
    }

    /** 关闭进度弹窗 */
    fun dismissImportProgress() {
        // This does not cancel importJob. A running import's next progress callback would set the
        // value again.
        _importProgress.value = null
    }

    /** 修改书架上一本书的备注 */
    fun updateBookRemark(bookId: Long, remark: String) {
        // Fire-and-forget: the updated row reaches the UI through the shelf flow.
        viewModelScope.launch { userShelfBookDao.updateRemark(bookId, remark) }
    }

    /**
     * 从书架删除书籍。
     *
     * 按 Room 行的 origin 分支：云端托管书（"cloud-hosted"）走云端删除；
     * 本地解析书（"local-parsed"）按源格式删除本地数据；
     * 其他书先删本地记录，再调接口从书架移除，失败时从网络重新同步。
     */
    fun removeBook(bookId: Long) {
        viewModelScope.launch {
            // 在当前快照中查找该书
            val target = (uiState.value as? BookshelfUiState.Success)?.books?.firstOrNull { it.bookId == bookId }
            // 从 Room 读取实体，按 origin 分支
            val entity = userShelfBookDao.getByBookId(bookId)
            // For cloud-hosted rows the repository handles deletion and errors are only logged.
            // The return skips the local and server branches.
            if (entity != null && entity.origin == "cloud-hosted") {
                // 云端托管书：调用仓库的云端删除
                userShelfRepository.deleteCloudBook(entity) { errMsg ->
                    Log.w("BookshelfVM", "云端书删除提示: $errMsg")
                }
                return@launch
            }
            // sourceFormat is lowercased, so "PDF" routes to the PDF service. Any format other
            // than pdf or txt goes to the EPUB service.
            val isLocal = entity != null && entity.origin == "local-parsed"
            if (isLocal) {
                // 按源格式路由到各自 ImportService 删除本地数据
            when (entity!!.sourceFormat.lowercase()) {
                "pdf" -> pdfImportService.deleteLocalBook(bookId)
                "txt" -> txtImportService.deleteLocalBook(bookId)
                else  -> epubImportService.deleteLocalBook(bookId)
            }
            } else {
                // 其他书：先删本地记录
                val uid = userId ?: return@launch
                userShelfRepository.deleteByIds(uid, listOf(bookId))
                // 再从服务端书架移除
                try {
                    userApi.removeBookFromShelf(uid, bookId)
                } catch (e: Exception) {
                    Log.e("BookshelfVM", "移除书籍失败: ${e.message}", e)
                    // 失败时从网络重新同步
                    userShelfRepository.syncFromNetwork(uid)
                }
            }
        }
    }
}
