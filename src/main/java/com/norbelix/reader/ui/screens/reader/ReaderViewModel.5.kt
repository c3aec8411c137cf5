package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.entity.ReadingProgressEntity
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.ui.theme.ReaderTheme
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.Locale

class ReaderViewModel(
    private val bookRepository: BookRepository,
    private val preferencesDataStore: PreferencesDataStore,
    private val readingProgressDao: com.norbelix.reader.data.local.db.ReadingProgressDao,
    private val userApi: UserApi
) : ViewModel() {

    private val _readerState = MutableStateFlow<ReaderState>(ReaderState.Loading)

    private val _uiState = MutableStateFlow(ReaderUiState())

    private val _chapterLoadStates = MutableStateFlow<Map<Int, ChapterLoadState>>(emptyMap())

    private val _currentPage = MutableStateFlow(0)

    private val _currentPosition = MutableStateFlow(ReaderPosition())

    private var bookId: String? = null

    /** Snapshot of the current chapter's text; cleared when a book is loaded. */
    private var chapterTextSnapshot: ChapterTextSnapshot? = null

    /** Cached book content from loadBook(). */
    private var currentBookContent: com.norbelix.reader.data.repository.BookRepository.BookContent? = null

    /** User ID read while the book loads, used to load highlights once the book content is available. */
    private var pendingHighlightUserId: Long = 0L

    /** The cloud book id resolved from the local book id in loadBook(). */
    internal var currentCloudBookId: Long? = null

    /** Background job started by loadBook() for the cloud book id; cancelled when a book is loaded again. */
    private var cloudBookIdJob: Job? = null

    /**
     * Page index resolved from the restored reading position.
     * Null when no saved page index above 0 exists.
     */
    private var restoredPageIndex: Int? = null

    /**
     * Raised to the server's readDuration when that value is larger.
     */
    private var accumulatedDuration: Int = 0

    fun loadBook(id: String) {
        // Skip reloading a book that is already open and ready.
        if (bookId == id && _readerState.value is ReaderState.ReadyToRead) {
            return
        }
        bookId = id
        // A non-numeric id is rejected before any coroutine is started.
        val bookIdLong = id.toLongOrNull()
        if (bookIdLong == null) {
            _readerState.value = ReaderState.Error("Invalid book ID: $id")
            return
        }
        // Negative ids belong to local books.
        var isLocalBook = bookIdLong < 0L

        // This runs alongside the main load and is not awaited. Highlights load only if it has
        // already stored a positive user id by the time the table of contents arrives.
        viewModelScope.launch {
            pendingHighlightUserId = preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: 0L
        }

        viewModelScope.launch {
            _readerState.value = ReaderState.Loading
            _uiState.value = _uiState.value.copy(isLoading = true)
            checkMembershipStatus()

            currentCloudBookId = runCatching { bookRepository.resolveCloudBookId(bookIdLong) }.getOrNull()
            Log.d("ReaderViewModel", "loadBook: resolved cloudBookId=$currentCloudBookId for bookId=$bookIdLong")

            // Cancelling the previous job stops a lookup for an earlier book from writing into
            // currentCloudBookId.
            cloudBookIdJob?.cancel()
            // Retries the lookup in the background only when the first attempt failed. The restore
            // step below reads whatever value is set when it runs.
            cloudBookIdJob = viewModelScope.launch {
                if (currentCloudBookId == null) {
                    currentCloudBookId = runCatching { bookRepository.resolveCloudBookId(bookIdLong) }.getOrNull()
                }
            }

            // If the repository call throws, the sign-based guess is kept.
            isLocalBook = runCatching { bookRepository.hasLocalSource(bookIdLong) }.getOrDefault(isLocalBook)

            // Cloud shelf books in epub/txt format are downloaded first and then reopened locally.
            if (!isLocalBook) {
                val entity = runCatching { bookRepository.getShelfEntity(bookIdLong) }.getOrNull()
                // Only shelf entries with a content hash and an epub or txt format are downloaded.
                // Other cloud books go on to load their table of contents directly. Locale.ROOT
                // keeps the lowercase comparison independent of the device locale.
                if (entity != null &&
                    !entity.contentHash.isNullOrBlank() &&
                    setOf("epub", "txt").contains(entity.sourceFormat.lowercase(Locale.ROOT))
                ) {
                    _readerState.value = ReaderState.Downloading(bookIdLong)
                    val localCacheBookId = bookRepository.downloadAndLocalize(bookIdLong)
                    if (localCacheBookId != null) {
                        Log.i(
                            "ReaderViewModel",
                            "loadBook: 云端书下载完成 cloudBookId=$bookIdLong → localCacheBookId=$localCacheBookId，以 cloudBookId 重新加载走本地渲染"
                        )
                        // Clearing bookId means the early-return check at the top cannot match, so
                        // the nested call runs a full load for the same id, which now resolves as
                        // having a local source.
                        bookId = ""
                        loadBook(bookIdLong.toString())
                        return@launch
                    }
                    _readerState.value = ReaderState.Error("书籍下载失败，请检查网络后重试")
                    _uiState.value = _uiState.value.copy(isLoading = false, error = "书籍下载失败")
                    return@launch
                }
            }

            // A failure here is only logged. The UI state keeps its earlier values, and loading
            // continues.
            try {
                val themeId = preferencesDataStore.getReadingThemeIdSync()
                val fontSize = preferencesDataStore.getFontSizeSync()
                val fontId = preferencesDataStore.getFontIdSync() ?: "serif"
                val lineHeight = preferencesDataStore.getLineHeightSync()
                val volumeKeyEnabled = preferencesDataStore.isVolumeKeyEnabledSync()
                val pageTurnMode = preferencesDataStore.getPageTurnModeSync()
                _uiState.value = _uiState.value.copy(
                    fontSize = fontSize,
                    fontId = fontId,
                    theme = ReaderTheme.fromId(themeId),
                    volumeKeyEnabled = volumeKeyEnabled,
                    lineHeight = lineHeight,
                    pageTurnMode = pageTurnMode
                )
            } catch (e: Exception) {
                Log.d("ReaderViewModel", "加载阅读偏好失败", e)
            }

            try {
                val content = bookRepository.getBookToc(bookIdLong)
                currentBookContent = content
                // Drops chapter text kept from a previously opened book.
                chapterTextSnapshot = null
                if (pendingHighlightUserId > 0L) {
                    loadHighlights(content.bookId, pendingHighlightUserId)
                    // Reset so the highlights load only once per stored user id.
                    pendingHighlightUserId = 0L
                }

                val progressBookId = content.bookId
                // These zeros stand when there is no local row or the DAO throws. A local
                // timestamp of 0 lets any later remote timestamp win.
                var chapterIndex = 0
                var pageIndex = 0
                var localLastReadAt = 0L
                try {
                    val entity = readingProgressDao.getProgress(progressBookId)
                    if (entity != null) {
                        chapterIndex = entity.chapterIndex
                        pageIndex = entity.pageIndex
                        localLastReadAt = entity.lastReadAt
                        Log.d(
                            "ReaderViewModel",
                            "restore.local progressBookId=$progressBookId chapter=$chapterIndex page=$pageIndex lastReadAt=$localLastReadAt"
                        )
                    } else {
                        Log.d("ReaderViewModel", "restore.local progressBookId=$progressBookId chapter=0 page=0 (no row)")
                    }
                } catch (e: Exception) {
                    Log.d("ReaderViewModel", "本地进度获取失败", e)
                }

                // Server progress wins when it is newer than the local one.
                val cloudBookId = currentCloudBookId
                if (cloudBookId != null) {
                    try {
                        val userId = preferencesDataStore.getUserIdSync()
                        if (userId != null) {
                            val result = userApi.getReadingProgress(userId, cloudBookId)
                            if (result.isSuccess && result.data != null) {
                                val progress = result.data!!
                                val remoteLastReadAt = parseServerLastReadAt(progress.lastReadAt)
                                // The comparison is strict, so equal timestamps keep the local
                                // position.
                                if (remoteLastReadAt > localLastReadAt) {
                                    Log.d(
                                        "ReaderViewModel",
                                        "restore.remote chosen=remote cloudBookId=$cloudBookId rChapter=${progress.chapterIndex} rPage=${progress.pageIndex} rTs=$remoteLastReadAt > localTs=$localLastReadAt"
                                    )
                                    chapterIndex = progress.chapterIndex
                                    pageIndex = progress.pageIndex
                                    try {
                                        // Stores the remote position locally in "chapter:page"
                                        // form, for example chapter 3, page 12 becomes "3:12". A
                                        // failed write is only logged, and the remote position is
                                        // still used for this session.
                                        readingProgressDao.saveProgress(
                                            ReadingProgressEntity(
                                                progressBookId,
                                                "${progress.chapterIndex}:${progress.pageIndex}",
                                                0.0f,
                                                progress.chapterIndex,
                                                progress.pageIndex,
                                                remoteLastReadAt
                                            )
                                        )
                                    } catch (e: Exception) {
                                        Log.w("ReaderViewModel", "强拉进度桥接写入本地失败 progressBookId=$progressBookId", e)
                                    }
                                }
                                val readDuration = progress.readDuration
                                // The duration only grows. It takes the larger of the server value
                                // and the value in memory.
                                if (readDuration > accumulatedDuration) {
                                    accumulatedDuration = readDuration
                                }
                                Log.d(
                                    "ReaderViewModel",
                                    "restore.remote chosen=local cloudBookId=$cloudBookId rTs=$remoteLastReadAt <= localTs=$localLastReadAt, keep local chapter=$chapterIndex page=$pageIndex"
                                )
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("ReaderViewModel", "服务端进度获取失败 cloudBookId=$cloudBookId", e)
                    }
                }

                // Clamps to a valid chapter. For example, a saved index of 9 in a book with 5
                // chapters opens chapter 4. An empty chapter list gives 0.
                val targetChapter = chapterIndex.coerceIn(0, maxOf(0, content.chapters.size - 1))
                // A page of 0 or less is treated as no saved page, and the reader starts at page
                // 0.
                restoredPageIndex = if (pageIndex > 0) pageIndex else null
                Log.d(
                    "ReaderViewModel",
                    "restore.final targetChapter=$targetChapter restoredPageIndex=$restoredPageIndex renderBookId=${getRenderBookId()}"
                )
                _currentPage.value = restoredPageIndex ?: 0
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    bookId = id,
                    bookTitle = content.title,
                    currentChapterIndex = targetChapter
                )
                _currentPosition.value = ReaderPosition(
                    getRenderBookId(),
                    targetChapter,
                    restoredPageIndex ?: 0,
                    "$targetChapter:${restoredPageIndex ?: 0}",
                    _uiState.value.progress,
                    if (localLastReadAt <= 0L) System.currentTimeMillis() else localLastReadAt
                )
                // Every chapter starts as NotLoaded, keyed by its index.
                _chapterLoadStates.value = content.chapters.indices.associateWith { ChapterLoadState.NotLoaded }
                _readerState.value = ReaderState.ReadyToRead(content)
                // A book with no chapters is marked ready but loads no chapter text.
                if (content.chapters.isNotEmpty()) {
                    loadChapterContent(targetChapter)
                }
            } catch (e: Exception) {
                // Any exception from the table-of-contents load onward ends in the Error state
                // with the exception message, or a default message if it has none.
                _readerState.value = ReaderState.Error(e.message ?: "Failed to load book")
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
            }
        }
    }
}
