/*
 * Serves the library and reader screens from Room and keeps that cache in step with the book
 * server. Catalog getters return Room flows that turn database errors into an empty list.
 * Background sync in repositoryScope updates the library table through an incremental diff, a full
 * fetch or a one-time backfill; isSyncing guards it and syncState reports it. Popular books are
 * kept as an ordered id list that drives a Room query by id. TOC and chapter lookups try local
 * chapter rows first, then cloud content addressed by contentHash, then the book API.
 * downloadAndLocalize turns a cloud book into local chapter rows and a source file.
 */
package com.norbelix.reader.data.repository

import android.content.Context
import com.norbelix.reader.BuildConfig
import android.net.Uri
import android.util.Log
import com.norbelix.reader.data.api.BookApi
import com.norbelix.reader.data.api.ContentApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.ChapterContentDao
import com.norbelix.reader.data.local.db.EpubCacheDao
import com.norbelix.reader.data.local.db.LibraryBookDao
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.local.entity.ChapterContentEntity
import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.data.model.Book2
import com.norbelix.reader.data.model.BookElement
import com.norbelix.reader.data.model.BookSyncRequest
import com.norbelix.reader.data.parser.ContentParser
import com.norbelix.reader.data.parser.EncodingDetector
import com.norbelix.reader.data.parser.EpubParser
import com.norbelix.reader.data.parser.ImageDimensionReader
import com.norbelix.reader.data.parser.TxtChapterSplitter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

private const val TAG = "BookRepository"

/**
 * 书籍是否具备可用于重新渲染的本地缓存源：
 * 需有 localCacheBookId 或 bookId 为负，且 EPUB 文件路径非空并且文件存在。
 */
fun hasLocalSourceOf(entity: UserShelfBookEntity): Boolean =
    (entity.localCacheBookId != null || entity.bookId < 0L) &&
        entity.epubFilePath?.let { File(it).exists() } == true

/** 渲染用的书籍 id：优先取本地缓存 id */
fun renderBookIdOf(entity: UserShelfBookEntity): Long =
    entity.localCacheBookId ?: entity.bookId

/**
 * 书籍仓库
 * 书城首页读取本地 Room 数据，并通过增量同步更新本地缓存
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Singleton
class BookRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val libraryBookDao: LibraryBookDao,
    private val bookApi: BookApi,
    private val epubCacheDao: EpubCacheDao,
    private val chapterContentDao: ChapterContentDao,
    private val preferencesDataStore: PreferencesDataStore,
    private val userShelfBookDao: UserShelfBookDao,
    private val contentApi: ContentApi,
    private val epubParser: EpubParser
) {

    /**
     * Runs the fire-and-forget sync jobs on the IO dispatcher. The SupervisorJob keeps one failed
     * job from cancelling the others. Nothing here cancels the scope, so its jobs live as long as
     * this singleton.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Guards the library sync. syncBooksFromNetworkIfNeeded and refreshBooks set it with
     * compareAndSet and clear it in finally, so at most one library sync runs at a time; a second
     * call is dropped, not queued.
     */
    private val isSyncing = AtomicBoolean(false)
    /**
     * Guards the popular-books fetch in the same way. _isPopularSyncing is only the observable
     * copy of this flag for the UI.
     */
    private val isPopularSyncing = AtomicBoolean(false)

    companion object {
        // Per-book ceiling that evictIfNeeded checks after each chapter fetched from the network.
        // downloadAndLocalize writes all of a book's chapters without calling it.
        private const val MAX_CACHED_CHAPTERS = 50  // 每本书缓存章节上限

        /**
         * 一次性 difficultyLevel 回填目标版本。
         * 本地记录的回填版本低于此值时，会触发一次全量回填。
         */
        const val DIFFICULTY_BACKFILL_TARGET = 1
    }

    /**
     * Sync progress. It is set to Syncing at the start and ends as Success, Empty (the full fetch
     * returned no books) or Error. Only the sync methods write it.
     */
    private val _syncState = MutableStateFlow<SyncState>(SyncState.Idle)
    val syncState: StateFlow<SyncState> = _syncState.asStateFlow()

    /**
     * Popular book ids in the server's order. An empty list means nothing has been cached yet, or
     * the fetch failed, or it returned no books. That is what lets the popular-book getters start
     * a fetch again.
     */
    private val popularBooksCache = MutableStateFlow<List<Long>>(emptyList())

    /**
     * 热门书籍正在拉取状态流
     *
     * - true：内部刚触发了热门书籍 API 调用，处于 loading 过渡期
     * - false：拉取已完成，或未触发拉取
     */
    private val _isPopularSyncing = MutableStateFlow(false)
    val isPopularSyncingFlow: StateFlow<Boolean> = _isPopularSyncing.asStateFlow()

    private val API_BASE_URL = BuildConfig.REMOTE_BASE_URL.trimEnd('/')

    /**
     * 获取书籍 Flow
     *
     * 从 Room 缓存读取；数据库异常时兜底处理，避免 collect 直接崩溃。
     */
    fun getBooksFlow(forceRefresh: Boolean = false): Flow<List<Book>> {
        val booksFlow = libraryBookDao.getBooksFlow()
        // Each Room emission is mapped to Book models, so the list updates whenever the library
        // table changes, including after sync writes.
        return booksFlow.map { entities ->
            val books = entities.map { Book.fromEntity(it) }
            Log.d("BookRepository", "从 Room 返回 ${books.size} 本书")
            books
        }
            .catch { e ->
                Log.e(
                    "BookRepository",
                    "getBooksFlow: libraryBookDao.getBooksFlow() 异常，已兜底为空流",
                    e
                )
                // catch only covers upstream errors. After the empty list is emitted the flow
                // completes, so this collector stops seeing table changes until it collects again.
                emit(emptyList())
            }
    }

    /**
     * 一次性 difficultyLevel 回填。
     *
     * 走全量同步拉取全部书籍并写入本地，完成后写入回填版本号 [DIFFICULTY_BACKFILL_TARGET]。
     * 失败时不写入版本号，下次启动会重试。
     */
    private suspend fun runDifficultyBackfill() {
        // Set here because syncBooksFullFallback only writes the end state.
        _syncState.value = SyncState.Syncing
        try {
            syncBooksFullFallback()
            // syncBooksFullFallback reports a failed API answer through _syncState instead of
            // throwing, so the state decides whether the version gets recorded. An Empty result
            // still counts as done.
            if (_syncState.value == SyncState.Error) {
                Log.e("BookRepository", "difficultyLevel 回填失败，下次启动会重试")
                return
            }
            // Written only after a run that did not end in Error. From then on,
            // syncBooksFromNetworkIfNeeded takes the incremental path.
            preferencesDataStore.setLibraryDifficultyBackfillVersion(DIFFICULTY_BACKFILL_TARGET)
            Log.d(
                "BookRepository",
                ">>> difficultyLevel 回填完成，已写入版本号 $DIFFICULTY_BACKFILL_TARGET"
            )
        } catch (e: Exception) {
            Log.e("BookRepository", "difficultyLevel 回填失败，下次启动会重试", e)
            // Thrown errors, from the network or Room, land here and leave the version unset, so
            // the backfill runs again on the next non-forced call.
            _syncState.value = SyncState.Error
        }
    }

    fun syncBooksFromNetworkIfNeeded(forceRefresh: Boolean = false) {
        // compareAndSet checks and claims the flag in one step, so two concurrent callers cannot
        // both start a sync.
        if (isSyncing.compareAndSet(false, true)) {
            repositoryScope.launch {
                try {
                    // 非强制刷新且回填版本低于目标时，先执行一次性全量回填
                    val backfilledVersion = preferencesDataStore.getLibraryDifficultyBackfillVersionSync()
                    // A null stored version counts as 0. Example: stored null, target 1 → 0 < 1 →
                    // full backfill instead of the incremental diff. forceRefresh skips the
                    // backfill even while it is still owed.
                    if (!forceRefresh && (backfilledVersion ?: 0) < DIFFICULTY_BACKFILL_TARGET) {
                        Log.d(
                            "BookRepository",
                            ">>> 检测到 difficultyLevel 回填版本=$backfilledVersion < target=$DIFFICULTY_BACKFILL_TARGET，触发一次性全量回填"
                        )
                        runDifficultyBackfill()
                    } else {
                        syncBooksFromNetwork(forceRefresh)
                    }
                } finally {
                    // Cleared inside the launched job rather than by the caller, so the flag stays
                    // set for the whole network round trip.
                    isSyncing.set(false)
                }
            }
        } else {
            Log.d("BookRepository", "同步任务已在执行中，跳过")
        }
    }

    /**
     * 获取热门书籍 Flow
     * 缓存为空时在后台通过 bookApi.getPopularBooks(200) 拉取热门书籍
     */
    fun getPopularBooksFlow(): Flow<List<Book>> {
        // The fetch starts only when no ids are cached and no fetch is running; later subscribers
        // reuse the shared cache. It starts when this method is called, not when the flow is
        // collected.
        if (popularBooksCache.value.isEmpty() && isPopularSyncing.compareAndSet(false, true)) {
            _isPopularSyncing.value = true  // 标记初次拉取开始（UI 用来区分"loading"vs"空")
            repositoryScope.launch {
                try {
                    syncPopularBooksFromNetwork()
                } finally {
                    // 无论成功与否都要清除标志位，防止 isPopularSyncing 永久为 true 导致 getPopularBooksFlow 不再触发刷新
                    isPopularSyncing.set(false)
                    _isPopularSyncing.value = false
                }
            }
        }
        // Follows popularBooksCache, so it emits an empty list first and switches to the Room
        // query once the fetch stores ids. Example: ids [7, 3, 9] and Room rows 3, 9, 7 → indexOf
        // gives 1, 2, 0 → order 7, 3, 9. Ids with no Room row are absent from the result.
        return popularBooksCache.flatMapLatest { bookIds ->
            if (bookIds.isEmpty()) {
                flowOf(emptyList())
            } else {
                // flatMapLatest drops the previous Room query whenever the ID list changes.
                // The query returns no set order: the books keep the server's popularity order.
                libraryBookDao.getBooksByIdsFlow(bookIds).map { entities ->
                    entities.sortedBy { bookIds.indexOf(it.id) }.map { Book.fromEntity(it) }
                }
            }
        }.catch { e ->
            Log.e("BookRepository", "getPopularBooksFlow: 热门缓存查询异常", e)
            emit(emptyList())
        }
    }

    /**
     * 获取按难度筛选的热门书籍 Flow
     *
     * 热门书 ID 缓存为空时同样触发一次后台拉取，数据从 Room 缓存中按难度字段过滤。
     */
    fun getPopularBooksByDifficultyFlow(difficulty: String): Flow<List<Book>> {
        // 确保热门书缓存已激活（即使 UI 未订阅 getPopularBooksFlow，也需要触发拉取）
        if (popularBooksCache.value.isEmpty() && isPopularSyncing.compareAndSet(false, true)) {
            // Same trigger and same guard as getPopularBooksFlow, so calling both starts only one
            // fetch.
            _isPopularSyncing.value = true
            repositoryScope.launch {
                try {
                    syncPopularBooksFromNetwork()
                } finally {
                    isPopularSyncing.set(false)
                    _isPopularSyncing.value = false
                }
            }
        }
        return popularBooksCache.flatMapLatest { bookIds ->
            if (bookIds.isEmpty()) flowOf(emptyList())
            else {
                // Filters by difficulty in memory after the Room query. The match is an exact
                // string comparison against the stored difficultyLevel. The order still follows
                // the popularity ids.
                libraryBookDao.getBooksByIdsFlow(bookIds).map { entities ->
                    entities.filter { e ->
                        e.difficultyLevel == difficulty
                    }.sortedBy { bookIds.indexOf(it.id) }.map { Book.fromEntity(it) }
                }
            }
        }.catch { e ->
            Log.e("BookRepository", "getPopularBooksByDifficultyFlow: 热门按难度查询异常", e)
            emit(emptyList())
        }
    }

    private suspend fun syncPopularBooksFromNetwork() {
        try {
            val response = bookApi.getPopularBooks(200)
            Log.d("BookRepository", ">>> 热门书籍 API 返回: code=${response.code}, data=${response.data?.size}")
            // On a failed response or null data nothing is cached, so the cache stays empty and
            // the next getter call retries.
            if (!response.isSuccess || response.data == null) return

            val bookIds = response.data.map { it.id }
            // Ids are published before the rows are inserted. The Room query keyed on these ids
            // emits again once insertAll changes the table.
            popularBooksCache.value = bookIds
            Log.d("BookRepository", ">>> 已缓存 ${bookIds.size} 本热门书籍 ID")

            // 转换并缓存完整元数据
            val entities = response.data.map { it.toEntity() }
            libraryBookDao.insertAll(entities)
            Log.d("BookRepository", ">>> 已缓存 ${entities.size} 本热门书籍详情")
        } catch (e: Exception) {
            // Errors are swallowed so the caller's finally clears both flags. If insertAll failed,
            // the ids may already be cached without their rows.
            Log.e("BookRepository", "同步热门书籍失败", e)
        }
    }

    /**
     * 按分类获取书籍 Flow
     */
    fun getBooksByCategoryFlow(categoryCode: String): Flow<List<Book>> {
        return libraryBookDao.getBooksByCategoryFlow(categoryCode).map { entities ->
            Log.d("BookRepository", ">>> 按分类 [$categoryCode] 查询，返回 ${entities.size} 本书")
            // Logs only the first three rows of each emission.
            entities.take(3).forEach { entity ->
                Log.d("BookRepository", "    书籍: id=${entity.id}, title=${entity.title}, categoryCode=${entity.categoryCode}")
            }
            entities.map { Book.fromEntity(it) }
        }.catch { e ->
            Log.e("BookRepository", "getBooksByCategoryFlow: 分类查询异常", e)
            emit(emptyList())
        }
    }

    /**
     * 按难度获取书籍 Flow。
     */
    fun getBooksByDifficultyFlow(level: String, limit: Int): Flow<List<Book>> =
        libraryBookDao.getBooksByDifficultyFlow(level, limit).map { entities ->
            entities.map { Book.fromEntity(it) }
        }.catch { e ->
            Log.e("BookRepository", "getBooksByDifficultyFlow: 难度查询异常", e)
            emit(emptyList())
        }

    /**
     * 按分类+难度获取书籍 Flow。
     */
    fun getBooksByCategoryAndDifficultyFlow(
        category: String,
        level: String,
        limit: Int
    ): Flow<List<Book>> = libraryBookDao.getBooksByCategoryAndDifficultyFlow(category, level, limit).map { entities ->
        entities.map { Book.fromEntity(it) }
    }.catch { e ->
        Log.e("BookRepository", "getBooksByCategoryAndDifficultyFlow: 组合查询异常", e)
        emit(emptyList())
    }

    /**
     * 最近上架的书籍。
     */
    fun getRecentBooksFlow(limit: Int): Flow<List<Book>> =
        libraryBookDao.getRecentBooksFlow(limit).map { entities ->
            entities.sortedWith(
                compareByDescending<LibraryBookEntity> { it.publishDate ?: "" }
                    .thenByDescending { it.lastUpdated }
            ).map { Book.fromEntity(it) }
        }.catch { e ->
            Log.e("BookRepository", "getRecentBooksFlow: 最新上架查询异常", e)
            emit(emptyList())
        }

    /**
     * 高分书。按最少评分人数与最低评分筛选。
     */
    fun getTopRatedBooksFlow(minRatingCount: Int, minRating: Double, limit: Int): Flow<List<Book>> =
        libraryBookDao.getTopRatedBooksFlow(minRatingCount, minRating, limit).map { entities ->
            entities.map { Book.fromEntity(it) }
        }.catch { e ->
            Log.e("BookRepository", "getTopRatedBooksFlow: 高分查询异常", e)
            emit(emptyList())
        }

    /**
     * 取一批书的难度标签众数。全是 null 或空时返回 null。
     */
    suspend fun getDifficultyModeOf(bookIds: List<Long>): String? {
        if (bookIds.isEmpty()) return null
        val rows = libraryBookDao.getBooksByIdsOnce(bookIds)
        // Blank labels are dropped along with nulls, so they can never win the count.
        val levels = rows.mapNotNull { it.difficultyLevel?.takeIf { l -> l.isNotBlank() } }
        if (levels.isEmpty()) return null
        // Counts each label and returns the one with the highest count. Example: [B1, A2, B1] →
        // B1=2, A2=1 → B1.
        return levels.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key
    }

    /**
     * 调试：打印数据库中所有分类编码
     */
    suspend fun debugPrintCategoryCodes() {
        val codes = libraryBookDao.getDistinctCategoryCodes()
        Log.d("BookRepository", ">>> 数据库中的分类编码: $codes")
        val counts = libraryBookDao.getCategoryBookCounts()
        Log.d("BookRepository", ">>> 分类书籍数量:")
        counts.forEach { item ->
            Log.d("BookRepository", "    ${item.categoryCode}: ${item.count} 本")
        }
    }

    /**
     * 搜索书籍 Flow
     */
    fun searchBooksFlow(query: String): Flow<List<Book>> {
        return libraryBookDao.searchBooksFlow(query).map { entities ->
            entities.map { Book.fromEntity(it) }
        }.catch { e ->
            Log.e("BookRepository", "searchBooksFlow: Room 搜索异常", e)
            emit(emptyList())
        }
    }

    /**
     * 搜索前缀匹配书籍列表
     */
    suspend fun searchBooksForQuery(query: String): List<LibraryBookEntity> {
        // 每个词加 * 做前缀匹配；词用双引号包裹，用户输入的符号不会变成 MATCH 语法
        val match = query.split(Regex("\\s+")).map { it.replace("\"", "") }.filter { it.isNotBlank() }
            .joinToString(" ") { "\"$it*\"" }
        // Example: query `harry "pot` → words harry and pot → "harry*" "pot*". A query made only
        // of spaces or quotes produces an empty match string, which is passed to the DAO as it is.
        return libraryBookDao.searchBooksPrefix(match)
    }

    /**
     * 根据 ID 获取书籍
     */
    suspend fun getBook(id: Long): Book? {
        return libraryBookDao.getBook(id)?.let { Book.fromEntity(it) }
    }

    /**
     * 刷新书籍列表（手动下拉刷新）
     */
    suspend fun refreshBooks() {
        // Returns without doing anything when a background sync holds the flag. Unlike
        // syncBooksFromNetworkIfNeeded, it runs in the caller's coroutine and goes straight to the
        // incremental path, never the backfill.
        if (!isSyncing.compareAndSet(false, true)) return
        try {
            syncBooksFromNetwork(forceRefresh = true)
        } finally {
            isSyncing.set(false)
        }
    }

    /**
     * 从网络同步数据（增量同步 + 全量兜底）
     *
     * 流程：
     * 1. 从 Room 获取本地缓存的所有 book_id
     * 2. 调用增量同步接口获取变更
     * 3. 根据返回的 removed_ids 删除本地记录，根据 new_books 插入/更新
     * 4. 如果增量同步出现异常，降级到全量同步
     */
    private suspend fun syncBooksFromNetwork(forceRefresh: Boolean) {
        _syncState.value = SyncState.Syncing
        Log.d("BookRepository", ">>> 开始增量同步 (forceRefresh=$forceRefresh)")

        try {
            // 增量同步：从 Room 获取本地所有 book_id
            val localBookIds = libraryBookDao.getAllBookIds()
            Log.d("BookRepository", ">>> 本地缓存 ${localBookIds.size} 本书")

            val request = BookSyncRequest(localBookIds)
            val response = bookApi.syncBooksIncremental(request)
            Log.d("BookRepository", "<<< 增量同步返回: code=${response.code}")

            // A failure envelope ends in Error without trying the full fetch. Only thrown
            // exceptions fall back to it.
            if (!response.isSuccess || response.data == null) {
                Log.e("BookRepository", "增量同步接口失败: code=${response.code}, message=${response.message}")
                _syncState.value = SyncState.Error
                return
            }

            val syncData = response.data
            Log.d("BookRepository", ">>> 差异: removed=${syncData.removedIds.size}, new=${syncData.newBooks.size}")

            if (syncData.removedIds.isNotEmpty()) {
                // Deletes run before inserts. An id present in both lists therefore ends up in the
                // table.
                libraryBookDao.deleteByIds(syncData.removedIds)
                Log.d("BookRepository", ">>> 已删除 ${syncData.removedIds.size} 本失效书籍")
            }

            if (syncData.newBooks.isNotEmpty()) {
                val entities = syncData.newBooks.map { it.toEntity() }
                libraryBookDao.insertAll(entities)
                Log.d("BookRepository", ">>> 已插入 ${entities.size} 本新书籍")
            }

            _syncState.value = SyncState.Success
            Log.d("BookRepository", "增量同步完成")

        } catch (e: Exception) {
            Log.e("BookRepository", "增量同步异常，降级为全量同步", e)
            try {
                // syncBooksFullFallback sets its own end state. Only an exception thrown inside it
                // reaches the inner catch.
                syncBooksFullFallback()
            } catch (fallbackError: Exception) {
                Log.e("BookRepository", "全量同步降级也失败", fallbackError)
                _syncState.value = SyncState.Error
            }
        }
    }

    /**
     * 全量同步（增量失败时的降级方案）
     */
    private suspend fun syncBooksFullFallback() {
        Log.d("BookRepository", ">>> 开始全量同步（降级）")
        val response = bookApi.getBooks()
        if (!response.isSuccess || response.data == null) {
            _syncState.value = SyncState.Error
            return
        }

        val books = response.data
        // An empty catalog is reported as Empty and leaves the table untouched.
        if (books.isEmpty()) {
            _syncState.value = SyncState.Empty
            return
        }

        val entities = books.map { it.toEntity() }
        // Books missing from the full list are not deleted here.
        libraryBookDao.insertAll(entities)
        _syncState.value = SyncState.Success
        Log.d("BookRepository", "全量同步完成: ${entities.size} 本书")
    }

    /**
     * 同步书籍数据（单本）
     */
    suspend fun syncBook(book: Book2) {
        libraryBookDao.insert(book.toEntity())
    }

    /**
     * 获取书籍目录（TOC）- 不下载完整内容
     *
     * 流程：
     * 1. 有本地源文件：从 Room 章节表加载
     * 2. 书架中带 contentHash 的云端书：走云端书 TOC
     * 3. 其他：走书籍接口获取章节列表
     */
    suspend fun getBookToc(bookId: Long): BookContent {
        Log.d("BookRepository", ">>> 开始获取书籍 TOC: bookId=$bookId")

        // 1. 判断是否有本地源文件
        val localSource = hasLocalSource(bookId)
        // A local source means the shelf row has a cache id or a negative id, and its file exists.
        // The TOC then comes from chapter rows stored under the render id, with no network call.
        if (localSource) {
            val cacheId = renderBookId(bookId)
            return getLocalBookToc(cacheId)
        }

        // 2. 远程书：走云端书 TOC
        val userShelfEntity = runCatching {
            // A Room error is treated like a missing shelf row, so the lookup falls through to the
            // book API.
            userShelfBookDao.getByBookId(bookId)
        }.getOrNull()

        // A shelf row with a contentHash marks a cloud-hosted book; rows without one go to the
        // book API.
        if (userShelfEntity != null && !userShelfEntity.contentHash.isNullOrBlank()) {
            return getCloudBookToc(bookId, userShelfEntity)
        }

        // 3. 无 contentHash 的书：走书籍接口
        val bookResponse = bookApi.getBookById(bookId)
        if (!bookResponse.isSuccess || bookResponse.data == null) {
            // Only this path throws on a failed answer. The cloud path falls back to placeholder
            // chapters instead.
            throw Exception("获取书籍信息失败: ${bookResponse.message}")
        }
        val book = bookResponse.data
        Log.d("BookRepository", ">>> 书籍标题: ${book.title}")

        val chapters = bookApi.getBookChapters(bookId)
        Log.d("BookRepository", ">>> 获取到 ${chapters.size} 个章节 TOC")

        // chapterIndex comes from toChapter and the title from tocChapterName. elements stay empty
        // because getChapterContent loads content one chapter at a time.
        val chapterDataList = chapters.map { chapter ->
            ChapterData(
                chapterIndex = chapter.toChapter,
                title = chapter.tocChapterName,
                elements = emptyList()
            )
        }

        return BookContent(bookId = bookId, title = book.title, chapters = chapterDataList)
    }

    /**
     * 云端书 TOC。优先走真实标题接口，失败时降级占位符不阻断阅读器。
     */
    private suspend fun getCloudBookToc(bookId: Long, shelfEntity: UserShelfBookEntity): BookContent {
        // Non-null because getBookToc only calls this after its isNullOrBlank check.
        val contentHash = shelfEntity.contentHash!!
        val bookTitle = shelfEntity.title
        // Keeps at least one chapter, so a shelf row with 0 chapters still yields a TOC with one
        // placeholder.
        val totalChapters = shelfEntity.totalChapters.coerceAtLeast(1)

        Log.d(
            "BookRepository",
            ">>> 云端书 TOC: bookId=$bookId contentHash=${contentHash.take(8)}... totalChapters=$totalChapters"
        )

        // 真实标题接口。失败会降级到占位符 TOC。
        val realToc = runCatching {
            val resp = contentApi.getCloudBookToc(contentHash)
            // A failure envelope or a null list yields null, the same as an exception. All three
            // lead to placeholders.
            if (resp.isSuccess) resp.data?.list else null
        }.onFailure { e ->
            Log.w("BookRepository", "云端书 TOC 端点失败 bookId=$bookId（降级占位符）: ${e.message}")
        }.getOrNull()

        // Placeholder example: no real TOC and totalChapters 3 → indexes 0, 1, 2 titled 第 1 章, 第 2
        // 章, 第 3 章.
        val chapterDataList = if (!realToc.isNullOrEmpty()) {
            Log.d("BookRepository", ">>> 云端书 TOC 命中真实标题 ${realToc.size} 章")
            realToc.map { dto ->
                ChapterData(
                    chapterIndex = dto.chapterIndex,
                    title = dto.title ?: "",
                    elements = emptyList()
                )
            }
        } else {
            Log.d("BookRepository", ">>> 云端书 TOC 为空或失败，降级占位符 $totalChapters 章")
            (0 until totalChapters).map { idx ->
                ChapterData(chapterIndex = idx, title = "第 ${idx + 1} 章", elements = emptyList())
            }
        }

        // 预热第 0 章内容。预热失败不阻断 TOC 返回。
        runCatching {
            // Fills the chapter_content row for chapter 0, so the first getChapterContent call for
            // it is a cache hit. If the row already exists, it only reads the row back.
            fetchCloudChapterContent(bookId = bookId, contentHash = contentHash, chapterIndex = 0)
        }.onFailure { e ->
            Log.w("BookRepository", "云端书第一章预热失败 bookId=$bookId（不阻断 TOC）: ${e.message}")
        }

        return BookContent(bookId = bookId, title = bookTitle, chapters = chapterDataList)
    }

    /**
     * 本地已下载书：直接从 Room 章节表导出 TOC。
     */
    private suspend fun getLocalBookToc(bookId: Long): BookContent {
        val allChapters = chapterContentDao.getAllContentForBook(bookId)
        // No book title is stored with the chapters, so the first non-blank chapter title stands
        // in for it; "Unknown" if there is none.
        val bookTitle = allChapters.firstOrNull { !it.chapterTitle.isNullOrBlank() }?.chapterTitle ?: "Unknown"
        // Sorted by chapterIndex so the TOC order does not depend on the DAO's row order. No rows
        // gives an empty chapter list.
        val chapterDataList = allChapters.sortedBy { it.chapterIndex }.map { chapter ->
            ChapterData(
                chapterIndex = chapter.chapterIndex,
                title = chapter.chapterTitle ?: "",
                elements = emptyList()
            )
        }
        return BookContent(bookId = bookId, title = bookTitle, chapters = chapterDataList)
    }

    /**
     * 获取章节内容
     * 优先从 Room 缓存读取，未命中走云端按需拉取或书籍接口。
     *
     * base URL 路由：
     * - 本地书 (bookId < 0)：file://{filesDir}/epub/{-bookId}
     * - 其他：API_BASE_URL
     */
    suspend fun getChapterContent(bookId: Long, chapterIndex: Int): ChapterContentResult {
        Log.d("BookRepository", ">>> 获取章节内容: bookId=$bookId, chapterIndex=$chapterIndex")

        // Resolved before the cache check because cached JSON and freshly fetched JSON are parsed
        // against the same base URL.
        val baseUrl = resolveBaseUrlForBook(bookId)

        // 1. 检查 Room 缓存
        val cached = chapterContentDao.getContent(bookId, chapterIndex)
        if (cached != null) {
            Log.d("BookRepository", ">>> 章节 $chapterIndex 命中缓存")
            // A cached row that parses to no elements counts as a miss, and the lookup goes on to
            // the next source.
            val elements = parseContentJson(cached.contentJson, baseUrl)
            if (elements.isNotEmpty()) {
                return ChapterContentResult(
                    chapterIndex = chapterIndex,
                    elements = elements,
                    fromCache = true
                )
            }
        }

        // 2. 本地书 bookId < 0：兜底空内容（不走网络）
        if (bookId < 0) {
            // A negative id has no remote source. On a miss it returns one placeholder text
            // element flagged fromCache=true, without touching the network.
            return ChapterContentResult(
                chapterIndex = chapterIndex,
                elements = listOf(
                    BookElement.Text("本章内容为空")
                ),
                fromCache = true
            )
        }

        // 3. 远程书：查 user_shelf_book 判别云端书
        val userShelfEntity = runCatching {
            userShelfBookDao.getByBookId(bookId)
        }.getOrNull()

        val contentHash = userShelfEntity?.contentHash

        // 3a. 云端书走按需章节端点
        if (userShelfEntity != null && !contentHash.isNullOrBlank()) {
            Log.d(
                "BookRepository",
                ">>> 章节 $chapterIndex 云端书按需拉取 contentHash=${contentHash.take(8)}..."
            )
            // fetchCloudChapterContent checks chapter_content again and stores the fetched JSON
            // before this parses it.
            val content = fetchCloudChapterContent(bookId, contentHash, chapterIndex)
            if (content != null) {
                val elements = parseContentJson(content, baseUrl)
                return ChapterContentResult(
                    chapterIndex = chapterIndex,
                    elements = elements,
                    fromCache = false
                )
            }
            Log.w("BookRepository", ">>> 章节 $chapterIndex 云端拉取失败（contentHash 可能未上传完成或鉴权失败）")
            // A failure becomes a single error text element rather than an exception, so the
            // reader still has something to render.
            return ChapterContentResult(
                chapterIndex = chapterIndex,
                elements = listOf(
                    BookElement.Text("章节内容加载失败，请检查网络后重试")
                ),
                fromCache = false
            )
        }

        // 3b. 其他远程书走书籍接口
        Log.d("BookRepository", ">>> 章节 $chapterIndex 缓存未命中，请求 API")
        val content = bookApi.getChapterContent(bookId, chapterIndex)
        // The API result is stored as its toString() form, and parseContentJson reads that same
        // string back.
        val contentJson = content.toString()

        chapterContentDao.insertContent(
            ChapterContentEntity(
                bookId = bookId,
                chapterIndex = chapterIndex,
                contentJson = contentJson
            )
        )

        // Runs after the insert, so the new chapter counts toward the cap. Each call removes at
        // most one row.
        evictIfNeeded(bookId)
        val elements = parseContentJson(contentJson, baseUrl)

        return ChapterContentResult(
            chapterIndex = chapterIndex,
            elements = elements,
            fromCache = false
        )
    }

    /**
     * 根据书籍类型解析 base URL（不含 chapterIndex）
     *
     * @param bookId 书籍 ID（负数为本地书）
     */
    private suspend fun resolveBaseUrlForBook(bookId: Long): String {
        // 本地书
        if (bookId < 0) {
            return "file://${context.filesDir.absolutePath}/epub/${-bookId}"
        }

        // 远程书：查 user_shelf_book 判别云端书
        val userShelfEntity = runCatching {
            // A failed shelf lookup or a missing row both resolve to the API base.
            userShelfBookDao.getByBookId(bookId)
        }.getOrNull() ?: return API_BASE_URL

        return when {
            // 云端书 reflow：走 API_BASE_URL
            userShelfEntity.origin == "cloud-hosted" &&
                userShelfEntity.sourceFormat.lowercase() == "reflow" -> API_BASE_URL

            // 云端书且为本地 id：使用 file:// 路由
            userShelfEntity.origin == "cloud-hosted" && bookId < 0 ->
                "file://${context.filesDir.absolutePath}/epub/${-bookId}"

            else -> API_BASE_URL
        }
    }

    /**
     * 判断书籍是否有本地源文件（已下载）。书架实体不存在或查询失败时返回 false。
     */
    suspend fun hasLocalSource(bookId: Long): Boolean {
        val entity = runCatching { userShelfBookDao.getByBookId(bookId) }.getOrNull() ?: return false
        return hasLocalSourceOf(entity)
    }

    /**
     * 获取书架实体；查询失败时返回 null。
     */
    suspend fun getShelfEntity(bookId: Long): UserShelfBookEntity? {
        return runCatching { userShelfBookDao.getByBookId(bookId) }.getOrNull()
    }

    /**
     * 下载并本地化云端书：拉取源文件 → 解析章节 → 落库 Room + 原书。
     *
     * @param cloudBookId 书架中云端书的 bookId
     * @return 写入完成后的 `localCacheBookId`；失败返回 null
     */
    suspend fun downloadAndLocalize(cloudBookId: Long): Long? = withContext(Dispatchers.IO) {
        // Runs on IO. A missing shelf row or a blank contentHash returns null before any network
        // call.
        val shelfEntity = userShelfBookDao.getByBookId(cloudBookId) ?: run {
            Log.e("BookRepository", "downloadAndLocalize 失败：实体不存在 cloudBookId=$cloudBookId")
            return@withContext null
        }
        val contentHash = shelfEntity.contentHash
        if (contentHash.isNullOrBlank()) {
            Log.e("BookRepository", "downloadAndLocalize 失败：contentHash 为空 cloudBookId=$cloudBookId")
            return@withContext null
        }
        // Lowercased so TXT and txt choose the same parser and extension. Every format other than
        // txt is handled as EPUB.
        val fmt = shelfEntity.sourceFormat.lowercase()
        Log.i("BookRepository", "downloadAndLocalize 开始 cloudBookId=$cloudBookId hash=${contentHash.take(8)}... fmt=$fmt")

        return@withContext try {
            // 1. 获取源文件下载 url
            val srcResp = contentApi.getSourceUrl(contentHash)
            // data holds the download URL itself.
            val url = srcResp.data
            if (!srcResp.isSuccess || url.isNullOrBlank()) {
                Log.e("BookRepository", "getSourceUrl 失败 code=${srcResp.code} message=${srcResp.message}")
                return@withContext null
            }

            // 2. 下载到临时 cacheDir
            val ext = if (fmt == "txt") "txt" else "epub"
            // Named from the first 12 characters of the hash, so repeat downloads of one book
            // reuse one temp path. downloadToFile's output stream truncates whatever is already
            // there.
            val tmpFile = File(context.cacheDir, "cloud_src_${contentHash.take(12)}.$ext")
            // Cancellation throws here. Being an Exception, it ends in the catch below, which
            // returns null.
            ensureActive()
            val downloadOk = downloadToFile(url, tmpFile)
            if (!downloadOk) {
                runCatching { if (tmpFile.exists()) tmpFile.delete() }
                return@withContext null
            }

            // 3. 解析章节
            val localCacheBookId = -System.currentTimeMillis()
            // Only the EPUB parser receives the id, because it writes output under
            // filesDir/epub/{-id}. TXT parsing yields text only and no cover.
            val chaptersAndCover = when (fmt) {
                "txt" -> parseTxtSource(tmpFile)
                else -> parseEpubSource(tmpFile, localCacheBookId)
            }
            // On a parse failure the temp file is deleted; parseEpubSource has already removed its
            // output folder.
            if (chaptersAndCover == null) {
                runCatching { if (tmpFile.exists()) tmpFile.delete() }
                return@withContext null
            }

            // 4. 写入 Room
            ensureActive()
            // Chapters are stored under the new negative id, not the cloud id. Rows cached earlier
            // under the cloud bookId are left as they are.
            chaptersAndCover.chapters.forEach { ch ->
                val contentJson = ContentJsonSerializer.serialize(ch.elements)
                chapterContentDao.insertContent(
                    ChapterContentEntity(
                        bookId = localCacheBookId,
                        chapterIndex = ch.index,
                        contentJson = contentJson,
                        chapterTitle = ch.title,
                        chapterLevel = ch.level,
                        tocAnchor = ch.tocAnchor
                    )
                )
            }

            // 5. 移到 filesDir 持久化（不在 cacheDir 被清理）
            val finalFile = resolveFinalSourceFile(localCacheBookId, ext)
            finalFile.parentFile?.mkdirs()
            // If renameTo fails, the file is copied and the temp file deleted instead, so the
            // final path is filled either way.
            if (!tmpFile.renameTo(finalFile)) {
                tmpFile.copyTo(finalFile, overwrite = true)
                tmpFile.delete()
            }

            // 6. 更新 user_shelf_book 实体
            val updated = shelfEntity.copy(
                localCacheBookId = localCacheBookId,
                coverLocalPath = chaptersAndCover.coverLocalPath ?: shelfEntity.coverLocalPath,
                epubFilePath = finalFile.absolutePath,
                totalChapters = chaptersAndCover.chapters.size
            )
            // The shelf row is updated last, so localCacheBookId and epubFilePath only point at
            // chapters and a source file that are already in place.
            userShelfBookDao.insertOrUpdate(updated)

            Log.i("BookRepository", "downloadAndLocalize 完成 cloudBookId=$cloudBookId → localCacheBookId=$localCacheBookId chapters=${chaptersAndCover.chapters.size}")
            // This id now becomes what renderBookId returns for the cloud bookId.
            localCacheBookId
        } catch (e: Exception) {
            Log.e("BookRepository", "downloadAndLocalize 失败 cloudBookId=$cloudBookId", e)
            null
        }
    }

    private fun parseEpubSource(sourceFile: File, localCacheBookId: Long): DownloadParseResult? {
        // The same folder resolveBaseUrlForBook returns for this negative id.
        val outputDir = File(context.filesDir, "epub/${-localCacheBookId}")
        return try {
            val result = epubParser.parse(sourceFile, outputDir)
            DownloadParseResult(
                chapters = result.chapters.map {
                    DownloadChapter(it.index, it.title, it.level, it.tocAnchor, it.elements)
                },
                coverLocalPath = result.coverFile?.absolutePath
            )
        } catch (e: Exception) {
            Log.e("BookRepository", "EpubParser 失败", e)
            // A failed parse removes its partial output, so no stray folder is left for this id.
            outputDir.deleteRecursively()
            null
        }
    }

    private fun parseTxtSource(sourceFile: File): DownloadParseResult? {
        return try {
            val bytes = sourceFile.readBytes()
            // The encoding is detected from the raw bytes before splitting, so the whole file is
            // held in memory.
            val decoded = EncodingDetector.detect(bytes)
            val txtChapters = TxtChapterSplitter.split(decoded.text)
            // TXT chapters are indexed by their list position and carry no level or TOC anchor.
            DownloadParseResult(
                chapters = txtChapters.mapIndexed { i, ch ->
                    DownloadChapter(i, ch.title, null, null, ch.elements)
                },
                coverLocalPath = null
            )
        } catch (e: Exception) {
            Log.e("BookRepository", "TXT 解析失败", e)
            null
        }
    }

    /**
     * Example: id -123 with ext epub → filesDir/epub/123.epub; with txt → filesDir/txt/123.txt.
     */
    private fun resolveFinalSourceFile(localCacheBookId: Long, ext: String): File {
        val sub = if (ext == "txt") "txt" else "epub"
        val dir = File(context.filesDir, sub)
        dir.mkdirs()
        return File(dir, "${-localCacheBookId}.$ext")
    }

    private suspend fun downloadToFile(url: String, target: File): Boolean {
        // A new client is built on every call, so these timeouts apply only to this download.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()
        // 日志中去掉查询参数，避免泄露签名
        val logUrl = url.substringBefore('?')
        var resp: Response? = null
        return try {
            val request = Request.Builder().url(url).get().build()
            // execute() blocks the calling thread; downloadAndLocalize calls this from inside
            // Dispatchers.IO.
            resp = client.newCall(request).execute()
            // A non-2xx status returns false; finally still closes the response.
            if (!resp.isSuccessful) {
                Log.e("BookRepository", "OSS 下载失败 code=${resp.code} url=$logUrl")
                return false
            }
            val body = resp.body
            if (body == null) {
                Log.e("BookRepository", "OSS 下载响应 body 为空")
                return false
            }
            // Streams in 8 KB chunks, so the file is never held whole in memory.
            body.byteStream().use { input ->
                target.outputStream().use { output ->
                    input.copyTo(output, bufferSize = 8 * 1024)
                }
            }
            true
        } catch (e: Exception) {
            Log.e("BookRepository", "downloadToFile 异常 url=$logUrl", e)
            false
        } finally {
            // Runs on every path, including the early returns.
            resp?.close()
        }
    }

    /**
     * 解析渲染使用的 bookId：书架实体有 localCacheBookId 时返回它，否则原样返回。
     */
    suspend fun renderBookId(bookId: Long): Long {
        val entity = runCatching { userShelfBookDao.getByBookId(bookId) }.getOrNull()
            ?: return bookId
        return entity.localCacheBookId ?: bookId
    }

    /**
     * 解析云端 bookId：
     * - bookId 为正数 → 原样返回
     * - 否则查书架实体，存在时返回 entity.cloudBookId，不存在返回 null
     */
    suspend fun resolveCloudBookId(bookId: Long): Long? {
        // Positive ids are already cloud ids. Zero and negative ids are looked up in the shelf
        // table.
        if (bookId > 0) return bookId
        val entity = runCatching { userShelfBookDao.getByBookId(bookId) }.getOrNull()
            ?: return null
        return entity.cloudBookId
    }

    /**
     * Flow 响应书架实体的 cloudBookId 解析。
     *
     * - 正数 bookId：直接返回，无需查实体
     * - 其他 bookId：订阅 `user_shelf_book` 的该行，emit 其 cloudBookId（实体不存在时为 null）
     *
     * 与 [resolveCloudBookId] 是互补关系：前者是 suspend 一次性读，后者是 Flow 响应式。
     */
    fun observeCloudBookId(bookId: Long): Flow<Long?> {
        return if (bookId > 0) {
            flowOf(bookId)
        } else {
            // Emits again whenever this shelf row changes, for example once its cloudBookId is
            // written.
            userShelfBookDao.observeByBookId(bookId)
                .map { entity -> entity?.cloudBookId }
        }
    }

    /**
     * 云端书章节按需拉取：命中 chapter_content 直接返回；未命中通过 contentApi 拉取
     * 并写入 chapter_content 表（复用 evictIfNeeded 上限逻辑）。
     *
     * - 拉取失败时返回 null，调用方决定是否降级占位符
     */
    suspend fun fetchCloudChapterContent(
        bookId: Long,
        contentHash: String,
        chapterIndex: Int
    ): String? {
        // Keyed only by (bookId, chapterIndex). An existing row is returned without checking it
        // against contentHash.
        val existing = chapterContentDao.getContent(bookId, chapterIndex)
        if (existing != null) return existing.contentJson

        val json = try {
            val resp = contentApi.getChapterContent(contentHash, chapterIndex)
            // The raw body text is stored without checking it. parseContentJson falls back to HTML
            // parsing when the JSON path yields nothing.
            resp.string()
        } catch (e: Exception) {
            Log.e(
                "BookRepository",
                ">>> 章节 $chapterIndex 云端拉取异常 contentHash=${contentHash.take(8)}... err=${e.message}",
                e
            )
            return null
        }
        // Room errors here are not caught and propagate to the caller.
        chapterContentDao.insertContent(
            ChapterContentEntity(
                bookId = bookId,
                chapterIndex = chapterIndex,
                contentJson = json
            )
        )
        evictIfNeeded(bookId)
        return json
    }

    /**
     * 解析 contentJson 字符串为 BookElement 列表
     * 对 aspectRatio 为 null 的本地图片补读文件头的原始尺寸（覆盖
     * contentJson 与 HTML fallback 两条路径）。
     */
    private fun parseContentJson(contentJson: String, baseUrl: String): List<BookElement> {
        val elements = ContentParser.parseContentJson(contentJson, baseUrl)
        // Example: a chapter holding HTML instead of ContentJson parses to no elements, so the
        // HTML fallback runs with the same base URL.
        val parsed = if (elements.isEmpty()) {
            ContentParser.parseHtmlFallback(contentJson, baseUrl)
        } else {
            elements
        }
        return backfillImageAspectRatios(parsed)
    }

    /**
     * 对 aspectRatio==null 的 Image 元素，若 url 为本地 file:// 路径且文件存在，
     * 读文件头回填 h/w；远程 url 无法读尺寸，保持 null。
     */
    private fun backfillImageAspectRatios(elements: List<BookElement>): List<BookElement> {
        // Only used so that one log line is written per call when any image was filled in.
        var touched = false
        val result = elements.map { el ->
            when (el) {
                is BookElement.Image -> {
                    // Existing ratios are kept; only a missing ratio triggers a file read.
                    if (el.aspectRatio != null) el else {
                        val ratio = readLocalImageAspect(el.imageUrl)
                        if (ratio != null) {
                            touched = true
                            el.copy(aspectRatio = ratio)
                        } else el
                    }
                }
                else -> el
            }
        }
        if (touched) {
            Log.d("BookRepository", "backfill: 为缺 aspectRatio 的本地图片回填了尺寸")
        }
        return result
    }

    private fun readLocalImageAspect(imageUrl: String): Float? {
        val file = localFileFromUrl(imageUrl) ?: return null
        val dims = ImageDimensionReader.read(file) ?: return null
        val (w, h) = dims
        // The ratio is height over width. Example: width 800, height 1200 → 1.5. A width of 0
        // yields null instead of a division.
        return if (w > 0) h.toFloat() / w else null
    }

    private fun localFileFromUrl(imageUrl: String): File? {
        if (!imageUrl.startsWith("file://")) return null
        return try {
            // Uri.getPath returns the decoded path, for example %20 becomes a space, before the
            // file check.
            val path = Uri.parse(imageUrl).path ?: return null
            // A missing file returns null and the ratio stays unset.
            File(path).takeIf { it.exists() }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 缓存超过上限时删除最旧的章节
     */
    private suspend fun evictIfNeeded(bookId: Long) {
        val count = chapterContentDao.getCachedChapterCount(bookId)
        // Example: 51 rows → one deletion. Only one row goes per call, so a book already above the
        // cap shrinks by one per insert.
        if (count <= MAX_CACHED_CHAPTERS) return

        // The DAO query decides which row counts as oldest.
        val oldest = chapterContentDao.getOldestCachedChapter(bookId)
        if (oldest != null) {
            chapterContentDao.deleteContent(bookId, oldest.chapterIndex)
            Log.d("BookRepository", ">>> 淘汰最旧缓存章节: bookId=$bookId, chapterIndex=${oldest.chapterIndex}")
        }
    }

    /**
     * Same result as getBookToc: the chapters come back without elements.
     */
    suspend fun getBookContent(bookId: Long): BookContent {
        return getBookToc(bookId)
    }

    /** 书籍目录 */
    data class BookContent(
        val bookId: Long,
        val title: String,
        val chapters: List<ChapterData>
    )

    /** 章节数据 */
    data class ChapterData(
        val chapterIndex: Int,
        val title: String,
        val elements: List<BookElement>
    )

    /** 章节内容拉取结果 */
    data class ChapterContentResult(
        val chapterIndex: Int,
        val elements: List<BookElement>,
        val fromCache: Boolean
    )

    /**
     * One chapter parsed from a downloaded source, in the shape that gets written to
     * chapter_content.
     */
    private data class DownloadChapter(
        val index: Int,
        val title: String?,
        val level: Int?,
        val tocAnchor: String?,
        val elements: List<BookElement>
    )

    /**
     * Chapters plus a cover path. The path replaces the shelf row's cover only when it is
     * non-null.
     */
    private data class DownloadParseResult(
        val chapters: List<DownloadChapter>,
        val coverLocalPath: String?
    )
}
