package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.ui.screens.reader.render.Page
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the open book's chapters and pages, loads chapter text on demand and keeps up to three
 * chapters preloaded on each side of the current one.
 */
class ReaderViewModel : ViewModel() {

    private val bookRepository = BookRepository.getInstance()

    companion object {
        private const val TAG = "ReaderViewModel"
    }

    private val _readerState = MutableStateFlow<ReaderState>(ReaderState.Loading)

    private val _uiState = MutableStateFlow(ReaderUiState())
    private val _chapterLoadStates = MutableStateFlow<Map<Int, ChapterLoadState>>(emptyMap())
    private val _pages = MutableStateFlow<List<Page>>(emptyList())
    private val _prevChapterPages = MutableStateFlow<List<Page>>(emptyList())
    private val _nextChapterPages = MutableStateFlow<List<Page>>(emptyList())
    val nextChapterPages: StateFlow<List<Page>> = _nextChapterPages.asStateFlow()
    private val _currentPage = MutableStateFlow(0)

    private var bookId: String? = null

    private var currentBookContent: BookRepository.BookContent? = null

    private var chapterTextSnapshot: ChapterTextSnapshot? = null

    private fun chapterTopBarTitle(
        chapters: List<BookRepository.ChapterData>,
        index: Int,
        bookTitle: String,
    ): String {
        // A missing index or a blank chapter title falls back to the book title, so the top bar is
        // never empty.
        val chTitle = chapters.getOrNull(index)?.title ?: ""
        return if (chTitle.isBlank()) bookTitle else chTitle
    }

    fun loadChapter(chapterIndex: Int) {
        loadChapterContent(chapterIndex)
    }

    private var skipNextPagination: Boolean = false

    private var paginatedChapterIndex: Int? = null

    private fun loadChapterContent(chapterIndex: Int) {
        val bookContent = currentBookContent ?: return
        // Out-of-range indexes are ignored without changing any load state.
        if (chapterIndex < 0 || chapterIndex >= bookContent.chapters.size) return

        // Switching chapters clears the paginated marker so the new chapter gets paginated again.
        if (chapterIndex != _uiState.value.currentChapterIndex) {
            paginatedChapterIndex = null
        }

        viewModelScope.launch {
            _chapterLoadStates.value = _chapterLoadStates.value.toMutableMap().apply {
                put(chapterIndex, ChapterLoadState.Loading)
            }

            // Only the chapter on screen blanks its pages; loading a neighbouring chapter leaves
            // the current view alone.
            if (chapterIndex == _uiState.value.currentChapterIndex) {
                _pages.value = emptyList()
                _currentPage.value = 0
            }

            try {
                val result = bookRepository.getChapterContent(bookContent.bookId, chapterIndex)

                // Re-read after the suspending fetch, because preloads may have replaced the book
                // in the meantime and writing over the captured copy would drop their text.
                val latestContent = currentBookContent ?: return@launch
                val updatedChapters = latestContent.chapters.toMutableList()
                updatedChapters[chapterIndex] = updatedChapters[chapterIndex].copy(
                    elements = result.elements
                )
                val updatedBook = latestContent.copy(chapters = updatedChapters)
                currentBookContent = updatedBook

                // The chapter text just changed, so the cached snapshot is stale and is rebuilt
                // below.
                chapterTextSnapshot = null

                _readerState.value = ReaderState.ReadyToRead(updatedBook)

                getOrRebuildSnapshot(chapterIndex)

                // Marked Loaded only after the snapshot exists, so observers never see Loaded
                // without one.
                _chapterLoadStates.value = _chapterLoadStates.value.toMutableMap().apply {
                    put(chapterIndex, ChapterLoadState.Loaded)
                }

                loadAnalyzedSentences()

                preloadAheadChapters(chapterIndex)

            } catch (e: Exception) {
                Log.e(TAG, "加载章节 $chapterIndex 内容失败", e)
                _chapterLoadStates.value = _chapterLoadStates.value.toMutableMap().apply {
                    put(chapterIndex, ChapterLoadState.Error)
                }
            }
        }
    }

    private fun preloadAheadChapters(currentChapterIndex: Int) {
        val bookContent = currentBookContent ?: return

        // For index 5 this covers 2, 3, 4 and 6, 7, 8, clipped to the chapter range.
        for (i in 1..3) {
            val prevIdx = currentChapterIndex - i
            if (prevIdx >= 0) {
                val existing = _chapterLoadStates.value[prevIdx]
                // Chapters already Loading, Loaded or in Error are skipped, so a failed chapter is
                // not retried here.
                if (existing == null || existing == ChapterLoadState.NotLoaded) {
                    viewModelScope.launch {
                        try {
                            val result = bookRepository.getChapterContent(bookContent.bookId, prevIdx)
                            _chapterLoadStates.value = _chapterLoadStates.value.toMutableMap().apply {
                                put(prevIdx, ChapterLoadState.Loaded)
                            }
                            val latestContent = currentBookContent ?: return@launch
                            val updatedChapters = latestContent.chapters.toMutableList()
                            // Filled only when empty, so text already placed by a full chapter
                            // load is not overwritten.
                            if (updatedChapters[prevIdx].elements.isEmpty()) {
                                updatedChapters[prevIdx] = updatedChapters[prevIdx].copy(
                                    elements = result.elements
                                )
                                val updatedBook = latestContent.copy(chapters = updatedChapters)
                                currentBookContent = updatedBook
                                _readerState.value = ReaderState.ReadyToRead(updatedBook)
                            }
                            Log.d(TAG, ">>> 预加载前方章节完成: 章节 $prevIdx (offset=-$i)")
                        } catch (e: Exception) {
                            Log.d(TAG, ">>> 预加载前方章节失败: ${e.message}")
                        }
                    }
                }
            }
        }

        for (i in 1..3) {
            val nextIdx = currentChapterIndex + i
            if (nextIdx < bookContent.chapters.size) {
                val existing = _chapterLoadStates.value[nextIdx]
                if (existing == null || existing == ChapterLoadState.NotLoaded) {
                    viewModelScope.launch {
                        try {
                            val result = bookRepository.getChapterContent(bookContent.bookId, nextIdx)
                            _chapterLoadStates.value = _chapterLoadStates.value.toMutableMap().apply {
                                put(nextIdx, ChapterLoadState.Loaded)
                            }
                            val latestContent = currentBookContent ?: return@launch
                            val updatedChapters = latestContent.chapters.toMutableList()
                            if (updatedChapters[nextIdx].elements.isEmpty()) {
                                updatedChapters[nextIdx] = updatedChapters[nextIdx].copy(
                                    elements = result.elements
                                )
                                val updatedBook = latestContent.copy(chapters = updatedChapters)
                                currentBookContent = updatedBook
                                _readerState.value = ReaderState.ReadyToRead(updatedBook)
                            }
                            Log.d(TAG, ">>> 预加载后方章节完成: 章节 $nextIdx (offset=$i)")
                        } catch (e: Exception) {
                            Log.d(TAG, ">>> 预加载后方章节失败: ${e.message}")
                        }
                    }
                }
            }
        }
    }

    fun transitionToNextChapterSilent(nextChapterPages: List<Page>, nextChapterIndex: Int, newPageIndex: Int = 0) {
        val bookContent = currentBookContent ?: return
        if (nextChapterIndex >= 0 && nextChapterIndex < bookContent.chapters.size) {
            Log.d(TAG, "transitionToNextChapterSilent from=(${_uiState.value.currentChapterIndex},${_currentPage.value}) to=($nextChapterIndex,$newPageIndex)")
            // Set before the state changes so observers do not repaginate pages that arrive
            // already paginated.
            skipNextPagination = true
            // Captured before being overwritten; these become the previous chapter's pages below.
            val previousPages = _pages.value
            _uiState.value = _uiState.value.copy(
                bookTitle = chapterTopBarTitle(bookContent.chapters, nextChapterIndex, bookContent.title),
                currentChapterIndex = nextChapterIndex
            )

            _pages.value = nextChapterPages
            moveTo(nextChapterIndex, newPageIndex)
            updateProgressFromChapterIndex(nextChapterIndex, bookContent.chapters.size)

            _prevChapterPages.value = previousPages
            // The incoming pages are now current, so the next-chapter buffer is cleared until it
            // is filled again.
            _nextChapterPages.value = emptyList()

            preloadAheadChapters(nextChapterIndex)

            viewModelScope.launch {
                loadAnalyzedSentences()
            }
        }
    }

}
