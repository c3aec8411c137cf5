package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.cache.SearchResultCache
import com.norbelix.reader.data.model.WordSearchResult
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.data.repository.RemoteDictionaryRepository
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository
import com.norbelix.reader.ui.screens.reader.render.Page
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ReaderViewModel(
    private val dictionaryRepository: UnifiedDictionaryRepository,
    private val remoteDictionaryRepository: RemoteDictionaryRepository,
    private val searchResultCache: SearchResultCache,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ReaderUiState())
    private val _chapterLoadStates = MutableStateFlow<Map<Int, ChapterLoadState>>(emptyMap())
    private val _pages = MutableStateFlow<List<Page>>(emptyList())
    private val _currentPage = MutableStateFlow(0)
    private val verticalWindow = VerticalChapterWindow()

    private var currentBookContent: BookRepository.BookContent? = null
    private var bookId: String? = null
    private var chapterTextSnapshot: ChapterTextSnapshot? = null

    // Track whether current navigation is backward
    private var isNavigatingBackward = false

    // Chapter index the current pages were paginated for; null until pagination runs again
    private var paginatedChapterIndex: Int? = null

    // ==================== 查词弹窗 ====================

    private var searchJob: Job? = null
    private val _searchQuery = MutableStateFlow("")
    private val _searchResults = MutableStateFlow<List<WordSearchResult>>(emptyList())
    private val _searchLoading = MutableStateFlow(false)
    private val _searchError = MutableStateFlow<String?>(null)

    // ==================== 公共方法 ====================

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
        // A blank query clears results and stops any pending search. It leaves the last error
        // message in place.
        if (query.isBlank()) {
            _searchResults.value = emptyList()
            _searchLoading.value = false
            searchJob?.cancel()
            return
        }
        // Cancelling before relaunching leaves one search job running, so a stale query can never
        // overwrite results from a newer one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _searchLoading.value = true
            _searchError.value = null
            // Debounce typing before hitting the cache or the network
            delay(300L)
            // A cache hit returns early and skips the network call.
            val cached = searchResultCache.get(query)
            if (cached != null) {
                _searchResults.value = cached.results
                _searchLoading.value = false
                return@launch
            }
            try {
                val results = remoteDictionaryRepository.searchWithFallback(query)
                _searchResults.value = results
                // The cache stores whether any result is fuzzy alongside the results.
                val hasFuzzy = results.any { it.isFuzzy }
                searchResultCache.put(query, results, hasFuzzy)
            } catch (e: Exception) {
                Log.e("ReaderViewModel", ">>> Search failed for '$query': ${e.message}", e)
                // The error text stays set even when the local fallback below fills the results,
                // so the UI can show both.
                _searchError.value = "搜索失败，请稍后再试"
                // Fall back to the local dictionary
                try {
                    _searchResults.value = dictionaryRepository.search(query)
                } catch (e: Exception) {
                    Log.e("ReaderViewModel", ">>> Local fallback also failed: ${e.message}", e)
                }
            } finally {
                // Runs on success, failure and the early cache return path alike, so loading is
                // cleared however the search ends.
                _searchLoading.value = false
            }
        }
    }

    fun clearSearch() {
        searchJob?.cancel()
        _searchQuery.value = ""
        _searchResults.value = emptyList()
        _searchLoading.value = false
        _searchError.value = null
    }

    fun showControls() { _uiState.value = _uiState.value.copy(showControls = true) }
    fun hideControls() { _uiState.value = _uiState.value.copy(showControls = false) }
    fun toggleControls() { _uiState.value = _uiState.value.copy(showControls = !_uiState.value.showControls) }

    fun setChapterIndex(index: Int, isBackward: Boolean = false) {
        val content = currentBookContent ?: return
        // An out-of-range index is ignored and leaves all state as it was.
        if (index !in content.chapters.indices) return
        isNavigatingBackward = isBackward

        // Mark old chapter as Loaded if its content is available
        val oldIndex = _uiState.value.currentChapterIndex
        if (oldIndex != index) {
            val oldChapter = content.chapters.getOrNull(oldIndex)
            // Only a chapter whose elements are present is marked Loaded, so an empty one gets
            // loaded again on its next visit.
            if (oldChapter != null && oldChapter.elements.isNotEmpty()) {
                val statesMap = _chapterLoadStates.value.toMutableMap()
                statesMap[oldIndex] = ChapterLoadState.Loaded
                _chapterLoadStates.value = statesMap
            }
        }

        // Update UI state immediately (top bar title, index)
        _uiState.value = _uiState.value.copy(
            currentChapterIndex = index,
            topBarTitle = chapterTopBarTitle(content.chapters, index, content.title),
        )

        // Clear old pages
        paginatedChapterIndex = null
        // Pages are emptied before loading so the old chapter's pages are never shown under the
        // new title.
        _pages.value = emptyList()
        _currentPage.value = 0

        // Clear adjacent chapter pages
        clearAdjacentChapterPages()

        updateProgressFromChapterIndex(index, content.chapters.size)
        val state = _chapterLoadStates.value[index] ?: ChapterLoadState.NotLoaded
        // A chapter already loaded skips the fetch and goes straight to preloading what follows
        // it.
        if (state != ChapterLoadState.Loaded) {
            loadChapterContent(index)
        } else {
            // If target chapter already loaded, directly trigger preload
            preloadAheadChapters(index)
        }

        // Reset vertical window when chapter changes in vertical mode
        if (verticalWindow.isActive) {
            resetVerticalWindow(index)
        }
    }

    fun retryCurrentChapter() {
        loadChapterContent(_uiState.value.currentChapterIndex)
    }

    private fun updateProgressFromChapterIndex(chapterIndex: Int, totalChapters: Int) {
        // Guards the division below against an empty chapter list.
        if (totalChapters <= 0) return
        // Progress counts the current chapter as read, so index 4 of 10 gives 50%.
        val progress = ((chapterIndex + 1).toFloat() / totalChapters) * 100f
        _uiState.value = _uiState.value.copy(
            progress = progress.coerceIn(0f, 100f)
        )
    }

    /**
     * Does nothing until a book id has been set.
     */
    fun retry() { bookId?.let { loadBook(it) } }

    override fun onCleared() {
        super.onCleared()
        stopReadingTimer()
        flushProgress(FlushSource.ON_CLEARED)
        currentBookContent = null
        chapterTextSnapshot = null
    }

    private data class SelectionLocation(
        val startSliceItemIndex: Int,
        val startOffsetInElement: Int,
        val endSliceItemIndex: Int,
        val endOffsetInElement: Int,
    )

    data class SentenceContext(val paragraphIndex: Int, val sentenceText: String)

    private data class SentenceWithParagraphIndex(val sentence: String, val paragraphIndex: Int)
}
