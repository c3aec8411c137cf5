/*
 * Backs the library screen by turning user filter choices and repository data into observable
 * state. Search text, category, difficulty and layout live in mutable state flows. The first init
 * block restores difficulty and layout from preferences, and selectDifficulty and switchTab write
 * them back. booksFlow picks one repository query from the current filters and feeds uiState for
 * the grid. Several section flows keyed on the stored user id are merged into feedState for the
 * feed layout, including a Lexile-ordered recommendation list.
 */
package com.norbelix.reader.ui.screens.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.LibraryBookDao
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.data.model.Post
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.data.repository.LexileRepository
import com.norbelix.reader.data.repository.PostRepository
import com.norbelix.reader.data.repository.RemoteConfig
import com.norbelix.reader.data.repository.UserShelfRepository
import com.norbelix.reader.ui.screens.library.data.LexileBucket
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class LibraryViewModel @Inject constructor(
    private val bookRepository: BookRepository,
    private val libraryBookDao: LibraryBookDao,
    private val userShelfRepository: UserShelfRepository,
    private val postRepository: PostRepository,
    private val preferencesDataStore: PreferencesDataStore,
    private val remoteConfig: RemoteConfig,
    private val lexileRepository: LexileRepository
) : ViewModel() {

    // Filter states
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _selectedCategory = MutableStateFlow<String?>(null)
    val selectedCategory: StateFlow<String?> = _selectedCategory.asStateFlow()

    private val _selectedDifficulty = MutableStateFlow<String?>(null)
    val selectedDifficulty: StateFlow<String?> = _selectedDifficulty.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _layoutMode = MutableStateFlow<LibraryLayout>(LibraryLayout.Feed)
    val layoutMode: StateFlow<LibraryLayout> = _layoutMode.asStateFlow()

    val syncState: StateFlow<com.norbelix.reader.data.repository.SyncState> = bookRepository.syncState

    /**
     * A missing or non-numeric stored id becomes 0L, which the rest of this class treats as no
     * signed-in user. Eagerly sharing means the value is kept current from construction on.
     */
    private val currentUserId: StateFlow<Long> = preferencesDataStore.userId
        .map { it?.toLongOrNull() ?: 0L }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0L)

    init {
        // Restore persisted filter/tab state
        viewModelScope.launch {
            // An empty stored value means no difficulty; selectDifficulty clears the stored value
            // for null.
            _selectedDifficulty.value = preferencesDataStore.getLibraryDifficultySync()?.takeIf { it.isNotEmpty() }
            // Only index 1 restores Grid; any other stored index, including a default, restores
            // Feed.
            val tabIndex = preferencesDataStore.getLibraryTabIndexSync()
            _layoutMode.value = if (tabIndex == 1) LibraryLayout.Grid else LibraryLayout.Feed
        }
    }

    /**
     * combine emits whenever any of the three filters changes, and flatMapLatest drops the
     * previous repository flow so only the newest filter set produces books. An empty difficulty
     * or the markers "__null__" and "__unknown__" count as no difficulty.
     */
    private val booksFlow: Flow<List<Book>> = combine(
        _searchQuery,
        _selectedCategory,
        _selectedDifficulty
    ) { query, category, difficulty ->
        Triple(query, category, difficulty)
    }.flatMapLatest { (searchQuery, category, difficulty) ->
        val sanitizedDifficulty = difficulty?.takeIf { it.isNotEmpty() && it != "__null__" && it != "__unknown__" }
        when {
            // Branch order sets precedence: a non-blank query overrides category and difficulty,
            // and a blank query such as "  " falls through. Category "popular" is checked before
            // the general category branches.
            searchQuery.isNotBlank() -> bookRepository.searchBooksFlow(searchQuery)
            category == "popular" && sanitizedDifficulty != null -> bookRepository.getPopularBooksByDifficultyFlow(sanitizedDifficulty)
            category == "popular" -> bookRepository.getPopularBooksFlow()
            // NO_DIFFICULTY_LIMIT passes Int.MAX_VALUE as the limit argument for these difficulty
            // queries.
            category != null && sanitizedDifficulty != null -> bookRepository.getBooksByCategoryAndDifficultyFlow(category, sanitizedDifficulty, NO_DIFFICULTY_LIMIT)
            category != null -> bookRepository.getBooksByCategoryFlow(category)
            sanitizedDifficulty != null -> bookRepository.getBooksByDifficultyFlow(sanitizedDifficulty, NO_DIFFICULTY_LIMIT)
            else -> bookRepository.getBooksFlow()
        }
    }

    /**
     * The initial value is Loading, and WhileSubscribed(5000) keeps the upstream running for five
     * seconds after the last collector leaves.
     */
    val uiState: StateFlow<LibraryUiState> = combine(
        booksFlow,
        syncState,
        bookRepository.isPopularSyncingFlow
    ) { bookList, currentSyncState, isSyncingPopular ->
        val syncInProgress = currentSyncState == com.norbelix.reader.data.repository.SyncState.Syncing || isSyncingPopular
        // Loading is shown only for an empty list while either sync runs; an empty list with no
        // sync running still yields Success with an empty list.
        when {
            bookList.isNotEmpty() -> LibraryUiState.Success(bookList)
            syncInProgress -> LibraryUiState.Loading
            else -> LibraryUiState.Success(bookList)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LibraryUiState.Loading)

    /** User's latest Lexile estimate from local prefs, or null if not set. */
    val userLexile: StateFlow<Int?> = preferencesDataStore.lexileCache
        .map { cached -> cached?.latestLexile?.takeIf { it > 0 } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Syncs the Lexile score whenever a signed-in user ID becomes available.
     */
    init {
        // filter skips user id 0, and collectLatest cancels a sync still running for an older id
        // when a new id arrives.
        viewModelScope.launch {
            currentUserId
                .filter { it > 0L }
                .collectLatest { userId ->
                    try {
                        // The exception is caught inside the collector, so one failed sync does
                        // not stop syncs for later user ids.
                        lexileRepository.syncFromData(userId)
                    } catch (_: Exception) {
                        // Silent failure
                    }
                }
        }
    }

    /**
     * Both shelf queries restart whenever the user id changes and run for id 0 as well; the limits
     * are 6 and 3 entries.
     */
    private val continueReadingFlow: Flow<List<UserShelfBookEntity>> =
        currentUserId.flatMapLatest { uid -> userShelfRepository.getContinueReading(uid, 6) }

    private val recentlyReadFlow: Flow<List<UserShelfBookEntity>> =
        currentUserId.flatMapLatest { uid -> userShelfRepository.getRecentlyReadBooks(uid, 3) }

    private val trendingFlow: Flow<List<Book>> =
        bookRepository.getPopularBooksFlow()

    private val newArrivalsFlow: Flow<List<Book>> =
        bookRepository.getRecentBooksFlow(limit = 10)

    private val topRatedFlow: Flow<List<Book>> =
        bookRepository.getTopRatedBooksFlow(minRating = 4.0, minRatingCount = 10, limit = 10)

    private val allBooksForLexileFlow: Flow<List<Book>> =
        bookRepository.getBooksFlow()

    /** 2. For You — recommendations based on recently read books. */
    private val forYouFlow: Flow<List<Book>> =
        recentlyReadFlow.flatMapLatest { recently ->
            flow {
                // first() takes a single snapshot of the pool, so this list changes only when
                // recentlyReadFlow emits again. The pool is capped at 10 before recent books are
                // removed, so fewer than 10 may remain.
                val recentIds = recently.map { it.bookId }
                // Fall back to "intermediate" when no difficulty mode is known.
                val difficulty = bookRepository.getDifficultyModeOf(recentIds) ?: "intermediate"
                val pool = bookRepository.getBooksByDifficultyFlow(difficulty, 10).first()
                val exclude = recentIds.toSet()
                emit(pool.filter { it.id !in exclude }.take(10))
            }
        }

    /** 3. Top Reviews — reviews of the trending and recently read books. */
    private val reviewsFlow: Flow<List<Post>> =
        combine(trendingFlow, recentlyReadFlow, currentUserId) { books, shelfBooks, userId ->
            val fromBooks = books.map { it.id }
            // Ids from both sources are merged without duplicates. A user id of 0 yields an empty
            // list, which short-circuits to an empty review flow.
            val fromShelf = shelfBooks.map { it.bookId }
            val combined = (fromBooks + fromShelf).distinct()
            if (userId == 0L) emptyList() else combined
        }.flatMapLatest { ids ->
            if (ids.isEmpty()) flowOf(emptyList<Post>())
            else postRepository.getReviewsByBookIdsFlow(ids, 3)
        }

    /** All shelf entries (continue reading + recently read) for book card context. */
    val userShelfContext: StateFlow<Map<Long, UserShelfBookEntity>> = combine(
        continueReadingFlow,
        recentlyReadFlow
    ) { continueReading, recentlyRead ->
        (continueReading + recentlyRead).associateBy { it.bookId }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * combine's typed overloads take at most five flows, so the six sections are joined in two
     * steps. Nothing is emitted until every one of the six flows has emitted once.
     */
    private val feedCoreFlow: Flow<FeedCoreTuple> = combine(
        combine(
            continueReadingFlow,
            forYouFlow,
            reviewsFlow,
            trendingFlow
        ) { cont, forYou, reviews, trending ->
            FeedFirstHalf(cont, forYou, reviews, trending)
        },
        newArrivalsFlow,
        topRatedFlow
    ) { first, newArr, topRated ->
        FeedCoreTuple(first.cont, first.forYou, first.reviews, first.trending, newArr, topRated)
    }

    /**
     * Any change to a section, the Lexile value or the full book list rebuilds the state. Reviews
     * are cut to 5 here, and recommendations are recomputed each time.
     */
    val feedState: StateFlow<LibraryFeedState> = combine(
        feedCoreFlow,
        userLexile,
        allBooksForLexileFlow
    ) { core, lexile, allBooks ->
        val recommended = computeRecommendedByLexile(allBooks, lexile)
        LibraryFeedState(
            continueReading = core.cont,
            forYou = core.forYou,
            readerReviews = core.reviews.take(5),
            trending = core.trending,
            newArrivals = core.newArr,
            topRated = core.topRated,
            recommendedByLexile = recommended,
            userLexile = lexile
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LibraryFeedState())

    /**
     * Books with a blank difficultyLevel are dropped, and the rest are grouped by bucket. Buckets
     * are visited in order of ordinal distance from the target, with a null Lexile targeting
     * L300_500. sortedBy is stable, so ties keep enum order; for a target ordinal of 2, ordinal 1
     * comes before 3. Within a bucket, higher ids come first, and filling stops at
     * MAX_LEXILE_RECOMMENDATIONS.
     */
    private fun computeRecommendedByLexile(allBooks: List<Book>, userLexile: Int?): List<Book> {
        if (allBooks.isEmpty()) return emptyList()
        val targetBucket = userLexile?.let { LexileBucket.fromLexile(it) } ?: LexileBucket.L300_500
        val withLexile = allBooks.filter { !it.difficultyLevel.isNullOrBlank() }
        val byBucket = withLexile.groupBy { book ->
            LexileBucket.fromDifficultyCode(book.difficultyLevel)
        }
        val orderedBuckets = LexileBucket.entries.sortedBy { b ->
            kotlin.math.abs(b.ordinal - targetBucket.ordinal)
        }
        val result = mutableListOf<Book>()
        for (bucket in orderedBuckets) {
            if (result.size >= MAX_LEXILE_RECOMMENDATIONS) break
            for (book in byBucket[bucket].orEmpty().sortedByDescending { it.id }) {
                if (result.size >= MAX_LEXILE_RECOMMENDATIONS) break
                // Each book falls into exactly one bucket, so this check only removes repeated ids
                // in allBooks. The linear scan is bounded by the 12-item cap.
                if (result.none { it.id == book.id }) result.add(book)
            }
        }
        return result
    }

    /**
     * Holds the six feed sections so that feedState can combine them with the Lexile inputs as a
     * single flow.
     */
    private data class FeedCoreTuple(
        val cont: List<UserShelfBookEntity>,
        val forYou: List<Book>,
        val reviews: List<Post>,
        val trending: List<Book>,
        val newArr: List<Book>,
        val topRated: List<Book>
    )

    private data class FeedFirstHalf(
        val cont: List<UserShelfBookEntity>,
        val forYou: List<Book>,
        val reviews: List<Post>,
        val trending: List<Book>
    )

    /**
     * The finally block clears the refreshing flag even when refreshBooks throws. Unlike
     * refresh(), this method does not catch the exception.
     */
    fun loadBooks() {
        viewModelScope.launch {
            _isRefreshing.value = true
            try {
                bookRepository.refreshBooks()
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    /**
     * The search query is left as it is, so a non-blank query still takes precedence over the
     * chosen category in booksFlow.
     */
    fun loadByCategory(categoryCode: String) {
        _selectedCategory.value = categoryCode
    }

    fun loadPopular() {
        // "popular" selects the popular-books branch of booksFlow.
        _selectedCategory.value = "popular"
    }

    fun searchBooks(query: String) {
        _searchQuery.value = query
    }

    /**
     * The in-memory value changes at once, and the preference write runs afterwards in a
     * coroutine. A null clears the stored value, which init restores as no difficulty.
     */
    fun selectDifficulty(code: String?) {
        _selectedDifficulty.value = code
        viewModelScope.launch {
            if (code == null) preferencesDataStore.clearLibraryDifficulty()
            else preferencesDataStore.setLibraryDifficulty(code)
        }
    }

    fun clearDifficulty() {
        selectDifficulty(null)
    }

    fun clearCategory() {
        _selectedCategory.value = null
    }

    /**
     * Index 0 maps to Feed and any other index to Grid. The raw index is stored, and init maps
     * only 1 back to Grid.
     */
    fun switchTab(index: Int) {
        _layoutMode.value = if (index == 0) LibraryLayout.Feed else LibraryLayout.Grid
        viewModelScope.launch {
            preferencesDataStore.setLibraryTabIndex(index)
        }
    }

    /**
     * Refresh failures are swallowed, and the flag is reset in finally for both success and
     * failure.
     */
    fun refresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            try {
                bookRepository.refreshBooks()
            } catch (e: Exception) {
                // Errors are ignored here
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    fun syncBooks() {
        loadBooks()
    }

    private companion object {
        /**
         * Used as the limit when a difficulty filter should return every matching book.
         */
        const val NO_DIFFICULTY_LIMIT = Int.MAX_VALUE
        const val MAX_LEXILE_RECOMMENDATIONS = 12
    }
}
