package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.model.BookElement
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.ui.screens.reader.render.Page
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class ReaderViewModel @Inject constructor(
    private val bookRepository: BookRepository
) : ViewModel() {
    private val _readerState = MutableStateFlow<ReaderState>(ReaderState.Loading)

    private val _uiState = MutableStateFlow(ReaderUiState())
    private val _chapterLoadStates =
        MutableStateFlow<Map<Int, ChapterLoadState>>(emptyMap())

    private val _pages = MutableStateFlow<List<Page>>(emptyList())

    private var verticalLayoutSpec: VerticalLayoutSpec? = null
    private val verticalWindow = VerticalChapterWindow()
    private val verticalFetching = mutableSetOf<Int>()
    private val verticalFailed = mutableSetOf<Int>()

    /**
     * Fetch one chapter's content for the vertical window and mark it as loaded.
     * On failure the chapter is recorded in [verticalFailed].
     */
    private fun fetchChapterForVerticalWindow(chapterIndex: Int) {
        val content = currentBookContent ?: return
        val bookId = content.bookId
        // Marked before the coroutine starts, so the chapter counts as in flight from the moment
        // this returns.
        verticalFetching.add(chapterIndex)
        viewModelScope.launch {
            try {
                val result = bookRepository.getChapterContent(bookId, chapterIndex)
                // Re-read after the suspending fetch, because the book may have been replaced or
                // cleared meanwhile. Returning here leaves the chapter unmarked, but the finally
                // block still clears it from verticalFetching.
                val current = currentBookContent ?: return@launch
                // Only fill in the chapter if it has no elements yet
                if (current.chapters.getOrNull(chapterIndex)?.elements?.isEmpty() == true) {
                    val chapters = current.chapters.toMutableList()
                    chapters[chapterIndex] = chapters[chapterIndex].copy(elements = result.elements)
                    val updated = current.copy(chapters = chapters)
                    currentBookContent = updated
                    _readerState.value = ReaderState.ReadyToRead(updated)
                }
                // Copy the map and assign a new one; mutating the existing map in place would keep
                // the same reference, and the StateFlow would not emit. The chapter is marked
                // Loaded even when its elements were already present.
                val loadStates = _chapterLoadStates.value.toMutableMap()
                loadStates[chapterIndex] = ChapterLoadState.Loaded
                _chapterLoadStates.value = loadStates
            } catch (e: CancellationException) {
                // Cancellation must propagate out of the coroutine, so it is rethrown rather than
                // being logged and recorded as a failed chapter.
                throw e
            } catch (e: Exception) {
                Log.d("ReaderViewModel", "vwindow.fetch failed chapter=$chapterIndex: ${e.message}")
                verticalFailed.add(chapterIndex)
            } finally {
                // Runs on success, failure, cancellation and the early return, so a chapter never
                // stays marked as in flight.
                verticalFetching.remove(chapterIndex)
            }
        }
    }

    fun getCurrentChapter(): BookRepository.ChapterData? {
        val content = currentBookContent ?: return null
        val uiState = _uiState.value
        return content.chapters.getOrNull(uiState.currentChapterIndex)
    }


    /**
     * Get current chapter elements
     */
    fun getCurrentChapterElements(): List<BookElement>? {
        val currentChapter = getCurrentChapter()
        return currentChapter?.elements
    }

    /**
     * Get current chapter's load state
     */
    fun getCurrentChapterLoadState(): ChapterLoadState {
        val uiState = _uiState.value
        // A chapter with no recorded state counts as NotLoaded.
        return _chapterLoadStates.value[uiState.currentChapterIndex] ?: ChapterLoadState.NotLoaded
    }

    fun hasNextChapter(): Boolean {
        val content = currentBookContent ?: return false
        val uiState = _uiState.value
        // With 10 chapters, index 9 yields false.
        return (uiState.currentChapterIndex + 1) < content.chapters.size
    }

    fun hasPreviousChapter(): Boolean {
        val uiState = _uiState.value
        return uiState.currentChapterIndex > 0
    }

    /**
     * Load next chapter
     */
    fun loadNextChapter() {
        val content = currentBookContent ?: return
        val uiState = _uiState.value
        val nextIndex = uiState.currentChapterIndex + 1
        if (nextIndex < content.chapters.size) {
            setChapterIndex(nextIndex)
        }
    }


    /**
     * Load previous chapter
     */
    fun loadPreviousChapter() {
        val uiState = _uiState.value
        val currentIndex = uiState.currentChapterIndex
        if (currentIndex > 0) {
            setChapterIndex(currentIndex - 1, isBackward = true)
        }
    }


    // Skip next pagination flag
    private var skipNextPagination = false

    /**
     * Silent transition to next chapter - does not change _readerState, only updates internal pages
     */
    fun transitionToNextChapterSilent(nextChapterPages: List<Page>, nextChapterIndex: Int) {
        val content = currentBookContent ?: return
        if (nextChapterIndex < 0 || nextChapterIndex >= content.chapters.size) return

        // Skip next pagination
        skipNextPagination = true

        if (nextChapterIndex in content.chapters.indices) {
            // Set chapter index, pages (already layouted), and page to 0
            _uiState.value = _uiState.value.copy(
                topBarTitle = chapterTopBarTitle(content.chapters, nextChapterIndex, content.title),
                currentChapterIndex = nextChapterIndex
            )
            _pages.value = nextChapterPages
            moveTo(nextChapterIndex, 0)
            updateProgressFromChapterIndex(nextChapterIndex, content.chapters.size)
            preloadAheadChapters(nextChapterIndex)
            viewModelScope.launch {
                loadAnalyzedSentences()
            }
        }
    }

    /**
     * Silent transition to previous chapter - does not change _readerState, only updates internal pages
     */
    fun transitionToPreviousChapterSilent(prevChapterPages: List<Page>, prevChapterIndex: Int) {
        val content = currentBookContent ?: return
        if (prevChapterIndex < 0 || prevChapterIndex >= content.chapters.size) return

        // Skip next pagination
        skipNextPagination = true

        _uiState.value = _uiState.value.copy(
            topBarTitle = chapterTopBarTitle(content.chapters, prevChapterIndex, content.title),
            currentChapterIndex = prevChapterIndex
        )

        // Jump to last page (already layouted)
        val lastPageIndex = maxOf(0, prevChapterPages.size - 1)
        _pages.value = prevChapterPages
        moveTo(prevChapterIndex, lastPageIndex)
        updateProgressFromChapterIndex(prevChapterIndex, content.chapters.size)
        preloadAheadChapters(prevChapterIndex)
        viewModelScope.launch {
            loadAnalyzedSentences()
        }
    }

    fun setCurrentPage(page: Int) {
        val currentPagesSize = _pages.value.size
        // An out-of-range page is ignored without any change.
        if (page >= 0 && page < currentPagesSize) {
            val currentState = _uiState.value
            val chapterIndex = currentState.currentChapterIndex

            moveTo(chapterIndex, page)
        }
    }

    /**
     * Serialized per-chapter vertical window layout loop. At most one chapter is laid out at a
     * time. The loop stops if the layout spec changes while a chapter is being laid out.
     */
    private suspend fun runVerticalLayoutLoop() {
        while (true) {
            // Spec, measurer and content are re-read on every pass; if any becomes null, the loop
            // exits.
            val spec = verticalLayoutSpec ?: return
            val measurer = verticalMeasurer ?: return
            val content = currentBookContent ?: return
            val loadStates = _chapterLoadStates.value
            // A chapter qualifies for layout once it is marked Loaded or already holds elements. A
            // null result means nothing is left to lay out and ends the loop.
            val next = verticalWindow.nextToLayout { i ->
                loadStates[i] == ChapterLoadState.Loaded ||
                        content.chapters.getOrNull(i)?.elements?.isNotEmpty() == true
            } ?: return
            val data = content.chapters[next]
            val pages = withContext(verticalLayoutDispatcher) {
                layoutChapterPages(data, measurer, spec)
            }.ifEmpty { listOf(Page(0, emptyList())) }
            if (verticalLayoutSpec != spec) return // column width changed mid-layout; abandon
            // Pages are published only when the window accepts this result for the given spec.
            if (verticalWindow.onLayoutDone(next, spec, pages)) {
                // Keep the center chapter's pages as the current chapter (page-index navigation).
                if (next == verticalWindow.center) setPages(pages)
                publishVerticalList()
            }
        }
    }

}
