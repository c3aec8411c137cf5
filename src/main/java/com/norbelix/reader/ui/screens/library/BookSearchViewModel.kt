/*
 * Runs a live book search over the library and keeps a search history. Each trimmed query passes
 * through a 300 ms debounce, and a newer query cancels the search still running for an older one.
 * That search turns into Idle, Searching, Empty or Results states. Repository candidates are
 * scored on title, author and publisher, zero scores are dropped, and the rest are sorted by
 * relevance. Submitting a query records it in history with the result count, but only when the
 * shown results belong to that same query.
 */
package com.norbelix.reader.ui.screens.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norbelix.reader.data.local.entity.LibraryBookEntity
import com.norbelix.reader.data.local.entity.SearchHistoryEntity
import com.norbelix.reader.data.model.Book
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.data.repository.SearchHistoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class BookSearchViewModel @Inject constructor(
    private val bookRepository: BookRepository,
    private val searchHistoryRepository: SearchHistoryRepository
) : ViewModel() {

    /**
     * The three weights add up to 1.0, so a book whose title, author and publisher all equal the
     * query scores exactly 1.0.
     */
    companion object {
        private const val DEBOUNCE_MS = 300L
        private const val MAX_RESULTS = 100
        private const val WEIGHT_TITLE = 0.5
        private const val WEIGHT_AUTHOR = 0.3
        private const val WEIGHT_PUBLISHER = 0.2
    }

    /**
     * Starts empty, so the first search state is Idle. Because StateFlow drops values equal to the
     * current one, retyping the same trimmed text triggers no new search.
     */
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    /** 搜索历史 */
    val searchHistory: StateFlow<List<SearchHistoryEntity>> =
        searchHistoryRepository.getRecent(limit = 20)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * flatMapLatest cancels the previous search flow when a new debounced query arrives, so
     * results never come from a stale query. WhileSubscribed(5000) keeps the pipeline alive for
     * five seconds after the last collector leaves.
     */
    @OptIn(FlowPreview::class)
    val uiState: StateFlow<BookSearchUiState> = _query
        .debounce(DEBOUNCE_MS)
        .flatMapLatest { q -> produceSearchState(q) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), BookSearchUiState.Idle)

    /**
     * A blank query goes straight to Idle and never reaches the repository.
     */
    private fun produceSearchState(q: String): Flow<BookSearchUiState> =
        if (q.isBlank()) {
            flowOf(BookSearchUiState.Idle)
        } else {
            flow {
                // Emitted before the suspending search so the UI can show progress while it runs.
                emit(BookSearchUiState.Searching)

                val results = performSearch(q)
                if (results.isEmpty()) {
                    emit(BookSearchUiState.Empty(q))
                } else {
                    // Results are already sorted, so the cut keeps the 100 most relevant.
                    // isTruncated is set only when more than 100 matched.
                    val topResults = results.take(MAX_RESULTS)
                    emit(
                        BookSearchUiState.Results(
                            results = topResults,
                            query = q,
                            isTruncated = results.size > MAX_RESULTS
                        )
                    )
                }
            }
        }

    fun onQueryChanged(newQuery: String) {
        // Trimming makes " tolkien " and "tolkien" the same query, and turns whitespace-only input
        // into a blank query.
        _query.value = newQuery.trim()
    }

    fun clearQuery() {
        _query.value = ""
    }

    /** 提交搜索查询（写入历史） */
    fun submitSearch() {
        val q = _query.value
        if (q.isBlank()) return
        // If the debounced state still belongs to an older query, or is Searching or Empty, the
        // count saved is 0. Since Results holds at most MAX_RESULTS items, the count never exceeds
        // 100.
        val resultCount = (uiState.value as? BookSearchUiState.Results)
            ?.takeIf { it.query == q }?.results?.size ?: 0
        viewModelScope.launch {
            searchHistoryRepository.saveQuery(q, resultCount = resultCount)
        }
    }

    /** 删除单条历史 */
    fun deleteHistoryItem(query: String) {
        viewModelScope.launch { searchHistoryRepository.deleteByQuery(query) }
    }

    /** 清空所有历史 */
    fun clearHistory() {
        viewModelScope.launch { searchHistoryRepository.deleteAll() }
    }

    /**
     * The repository returns candidates, and a candidate is kept only if the scoring here finds
     * the query in its title, author or publisher.
     */
    private suspend fun performSearch(query: String): List<BookSearchResult> {
        val entities = bookRepository.searchBooksForQuery(query)
        val lowerQuery = query.lowercase()
        val results = mutableListOf<BookSearchResult>()

        for (entity in entities) {
            val book = Book.fromEntity(entity)
            val matchInfo = computeMatchInfo(book, entity, lowerQuery)

            if (matchInfo.score > 0) {
                results.add(
                    BookSearchResult(
                        book = book,
                        score = matchInfo.score,
                        matchFields = matchInfo.fields
                    )
                )
            }
        }

        return results.sortedWith(relevanceComparator(lowerQuery))
    }

    /** 按标题、作者、出版社加权计算匹配分数 */
    private fun computeMatchInfo(book: Book, entity: LibraryBookEntity, lowerQuery: String): MatchInfo {
        val matchFields = mutableListOf<String>()
        var score = 0.0

        // The title tier is the best one reached by either title or titleZh. For example, an exact
        // match on titleZh alone still gives 1.0.
        val titleLower = book.title.lowercase()
        val titleZhLower = book.titleZh?.lowercase() ?: ""
        val titleMatch = when {
            titleLower == lowerQuery || titleZhLower == lowerQuery -> 1.0
            titleLower.startsWith(lowerQuery) || titleZhLower.startsWith(lowerQuery) -> 0.8
            titleLower.contains(lowerQuery) || titleZhLower.contains(lowerQuery) -> 0.5
            else -> 0.0
        }
        if (titleMatch > 0) {
            score += titleMatch * WEIGHT_TITLE
            matchFields.add("title")
        }

        // Example for the query "tol": an author of "Tolkien" is a prefix match, giving 0.8 × 0.3
        // = 0.24. If the title and publisher don't match, the book scores 0.24 with fields
        // ["author"].
        val authorLower = book.author?.lowercase() ?: ""
        val authorMatch = when {
            authorLower == lowerQuery -> 1.0
            authorLower.startsWith(lowerQuery) -> 0.8
            authorLower.contains(lowerQuery) -> 0.5
            else -> 0.0
        }
        if (authorMatch > 0) {
            score += authorMatch * WEIGHT_AUTHOR
            matchFields.add("author")
        }

        // The publisher is read from the entity, not from the Book built from it.
        val publisherLower = entity.publisher?.lowercase() ?: ""
        val publisherMatch = when {
            publisherLower == lowerQuery -> 1.0
            publisherLower.startsWith(lowerQuery) -> 0.8
            publisherLower.contains(lowerQuery) -> 0.5
            else -> 0.0
        }
        if (publisherMatch > 0) {
            score += publisherMatch * WEIGHT_PUBLISHER
            matchFields.add("publisher")
        }

        return MatchInfo(score, matchFields)
    }

    /**
     * Higher scores come first, and among equal scores the shorter display title wins. So an exact
     * title match of 0.5 ranks above a title-prefix match of 0.4.
     */
    private fun relevanceComparator(keyword: String): Comparator<BookSearchResult> {
        // Results equal in score and title length keep their order
        return compareByDescending<BookSearchResult> { it.score }
            .thenBy { it.book.displayTitle.length }
            .thenByDescending { 0L }
    }

    /**
     * fields lists the matched fields in the fixed order title, author, publisher.
     */
    private data class MatchInfo(
        val score: Double,
        val fields: List<String>
    )
}
