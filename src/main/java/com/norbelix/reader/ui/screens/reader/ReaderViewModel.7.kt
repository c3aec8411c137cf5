package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.compose.ui.text.TextMeasurer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.ui.screens.reader.render.Page
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class ReaderViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(ReaderUiState())

    private val _readerState = MutableStateFlow<ReaderState>(ReaderState.Idle)

    private val _currentPosition = MutableStateFlow<ReaderPosition?>(null)

    // 跨章节加载状态
    private val _chapterLoadStates = MutableStateFlow<Map<Int, ChapterLoadState>>(emptyMap())

    // 整章分页结果
    private val _pages = MutableStateFlow<List<Page>>(emptyList())

    // 内部：上一章和下一章的分页结果（供过渡时使用）
    private val _prevChapterPages = MutableStateFlow<List<Page>>(emptyList())
    val prevChapterPages: StateFlow<List<Page>> = _prevChapterPages.asStateFlow()

    private val _nextChapterPages = MutableStateFlow<List<Page>>(emptyList())

    // 内部直接保存书籍内容到 ViewModel 中，而不是通过 _uiState 回读
    private var currentBookContent: BookRepository.BookContent? = null
    /** 标记当前 setPages 是否为向后导航，用于区分向后和向前章节切换 */
    private var isNavigatingBackward = false
    /** 最近一次 setPages 对应的章节序号 */
    private var paginatedChapterIndex: Int? = null
    /** 书籍打开时要恢复的页码，setPages 只消费一次。 */
    private var restoredPageIndex: Int? = null
    /** 静默切换到上一章后置位，用于跳过下一次分页。 */
    private var skipNextPagination = false

    // 纵向滚动无限流：虚拟窗口 / 正在拉取的章节 / 拉取失败的章节（失败则停止预取）/ 统一布局作业
    private val verticalWindow = VerticalChapterWindow()
    private val verticalFetching = mutableSetOf<Int>()
    private val verticalFailed = mutableSetOf<Int>()
    private var verticalLayoutJob: Job? = null
    private var verticalWatchJob: Job? = null
    private var verticalLayoutSpec: VerticalLayoutSpec? = null
    private var verticalMeasurer: TextMeasurer? = null

    private val _verticalList = MutableStateFlow(VerticalChapterWindow.WindowList.EMPTY)

    // 纵向窗口是否等待视口对齐
    private val _verticalAlignPending = MutableStateFlow(false)

    private val _currentPage = MutableStateFlow(0)

    /** 静默切换到上一章，原当前章的分页保留为下一章缓存 */
    fun transitionToPreviousChapterSilent(
        prevChapterPages: List<Page>,
        prevChapterIndex: Int,
        newPageIndex: Int
    ) {
        val book = currentBookContent ?: return
        // An index outside the book leaves every state untouched.
        if (prevChapterIndex < 0 || prevChapterIndex >= book.chapters.size) return
        Log.d(
            "ReaderViewModel",
            "transitionToPreviousChapterSilent from=(${_uiState.value.currentChapterIndex},${_currentPage.value}) " +
                "to=($prevChapterIndex,$newPageIndex)"
        )
        // Set before the chapter index changes, so the skip is already in place when the new index
        // is published.
        skipNextPagination = true

        // 保存当前页作为下一章缓存
        val currentPages = _pages.value
        _uiState.value = _uiState.value.copy(
            currentChapterIndex = prevChapterIndex,
            topBarTitle = chapterTopBarTitle(book.chapters, prevChapterIndex, book.title)
        )
        _pages.value = prevChapterPages
        moveTo(prevChapterIndex, newPageIndex)
        updateProgressFromChapterIndex(prevChapterIndex, book.chapters.size)

        // 原当前章成为下一章缓存
        _nextChapterPages.value = currentPages
        _prevChapterPages.value = emptyList()

        // 以新的当前章为基准预加载章节
        preloadAheadChapters(prevChapterIndex)

        // 异步加载分析后的句子
        viewModelScope.launch { loadAnalyzedSentences() }
    }

    /** 供 UI 设置分页结果 */
    fun setPages(pages: List<Page>) {
        val chapterIndex = _uiState.value.currentChapterIndex
        val target = when {
            // 向后导航：定位到最后一页
            isNavigatingBackward -> pages.size.minus(1).coerceAtLeast(0)
            // 书籍打开时定位到上次阅读页。只消费一次，避免影响后续章节切换。
            restoredPageIndex != null -> restoredPageIndex!!.coerceIn(0, (pages.size - 1).coerceAtLeast(0))
            // 同一章节重新分页：保持当前页
            paginatedChapterIndex == chapterIndex -> _currentPosition.value
                ?.takeIf { it.chapterIndex == chapterIndex }
                ?.pageIndex
                ?.coerceIn(0, (pages.size - 1).coerceAtLeast(0))
                ?: 0
            // 其它情况：回到首页
            else -> 0
        }
        // Must mirror the order of the target branches, and must run before the flags are reset
        // below, or the log would always report "zero".
        val branch = when {
            isNavigatingBackward -> "back"
            restoredPageIndex != null -> "restored"
            paginatedChapterIndex == chapterIndex -> "reuse"
            else -> "zero"
        }
        Log.d(
            "ReaderViewModel",
            "setPages chapter=$chapterIndex pagesSize=${pages.size} branch=$branch target=$target"
        )
        // One-shot flags: cleared on every call, so they only affect the first pagination after
        // they are set.
        isNavigatingBackward = false
        restoredPageIndex = null
        paginatedChapterIndex = chapterIndex
        _pages.value = pages
        moveTo(chapterIndex, target)
    }

    /** 供 UI 设置上一章已渲染的分页结果 */
    fun setPrevChapterPages(pages: List<Page>) { _prevChapterPages.value = pages }

    /** 供 UI 设置下一章已渲染的分页结果 */
    fun setNextChapterPages(pages: List<Page>) { _nextChapterPages.value = pages }

    /** 清除相邻章节缓存 */
    fun clearAdjacentChapterPages() {
        _prevChapterPages.value = emptyList()
        _nextChapterPages.value = emptyList()
    }

    /**
     * 配置纵向滚动统一布局：未激活时激活虚拟章节窗口，布局参数变化时重新布局。
     */
    fun configureVerticalLayout(spec: VerticalLayoutSpec) {
        val book = currentBookContent ?: return
        if (!verticalWindow.isActive) {
            activateVerticalWindow(book, spec)
            return
        }
        // An equal spec keeps the existing layout; only a change forces a relayout.
        if (spec == verticalLayoutSpec) return
        Log.d("ReaderViewModel", "vwindow.relayout center=${verticalWindow.center}")
        // The running layout job is cancelled before the spec and measurer are replaced.
        verticalLayoutJob?.cancel()
        applyVerticalSpec(spec)
        // Existing pages were laid out with the previous spec, so they are dropped.
        _pages.value = emptyList()
        _verticalAlignPending.value = true
        publishVerticalList()
        scheduleVerticalWork()
    }

    private fun applyVerticalSpec(spec: VerticalLayoutSpec) {
        verticalLayoutSpec = spec
        verticalMeasurer = TextMeasurer(spec.fontFamilyResolver, spec.density, spec.layoutDirection, 0)
        verticalWindow.updateLayoutKey(spec)
    }

    private fun activateVerticalWindow(book: BookRepository.BookContent, spec: VerticalLayoutSpec) {
        applyVerticalSpec(spec)
        val center = _uiState.value.currentChapterIndex
        verticalWindow.reset(center, book.chapters.size)
        // 中心章节已分页时，把现有分页结果注入窗口
        val paginated = paginatedChapterIndex
        // _pages and the neighbour caches only match the centre chapter when it was the last one
        // paginated; otherwise nothing is seeded.
        if (paginated != null && paginated == center) {
            verticalWindow.seed(center, _pages.value)
            verticalWindow.seed(center - 1, _prevChapterPages.value)
            verticalWindow.seed(center + 1, _nextChapterPages.value)
        }
        // Runs after seeding, so the neighbour pages move into the window instead of being lost.
        clearAdjacentChapterPages()
        verticalFailed.clear()
        _verticalAlignPending.value = true
        Log.d("ReaderViewModel", "vwindow.activate center=$center seeded=${verticalWindow.cachedChapters()}")

        verticalWatchJob?.cancel()
        // Any change to chapter load states or reader state re-runs scheduling on the main thread,
        // which also guards the fetching and failed sets.
        verticalWatchJob = viewModelScope.launch(Dispatchers.Main) {
            combine(
                _chapterLoadStates,
                _readerState
            ) { _, _ -> Unit }.collect { scheduleVerticalWork() }
        }
        publishVerticalList()
        scheduleVerticalWork()
    }

    private fun deactivateVerticalWindow() {
        if (!verticalWindow.isActive) return
        Log.d("ReaderViewModel", "vwindow.deactivate center=${verticalWindow.center}")
        verticalLayoutJob?.cancel()
        verticalWatchJob?.cancel()
        verticalWindow.clear()
        verticalLayoutSpec = null
        verticalMeasurer = null
        verticalFailed.clear()
        _verticalList.value = VerticalChapterWindow.WindowList.EMPTY
        _verticalAlignPending.value = false
        clearAdjacentChapterPages()
    }

    /** 以指定章节为中心重建虚拟窗口 */
    private fun resetVerticalWindow(center: Int) {
        val book = currentBookContent ?: return
        // Cancelled before the reset so the old loop does not lay out the previous window.
        verticalLayoutJob?.cancel()
        verticalWindow.reset(center, book.chapters.size)
        verticalFailed.clear()
        _verticalAlignPending.value = true
        publishVerticalList()
        scheduleVerticalWork()
    }

    /**
     * 滚动中心章节变化回调（纵向模式）：重新中心化窗口并同步阅读位置。
     */
    fun onVerticalCenterChanged(chapterIndex: Int, pageIndex: Int) {
        val book = currentBookContent ?: return
        // Scrolling within the current chapter, or while the window is inactive, changes nothing.
        if (!verticalWindow.isActive || chapterIndex == _uiState.value.currentChapterIndex) return
        // A chapter with no pages in the window yet is not recentred on.
        val pages = verticalWindow.pagesOf(chapterIndex) ?: return
        Log.d("ReaderViewModel", "vwindow.recenter from=${_uiState.value.currentChapterIndex} to=($chapterIndex,$pageIndex)")
        _uiState.value = _uiState.value.copy(
            currentChapterIndex = chapterIndex,
            topBarTitle = chapterTopBarTitle(book.chapters, chapterIndex, book.title)
        )
        paginatedChapterIndex = chapterIndex
        _pages.value = pages
        moveTo(chapterIndex, pageIndex.coerceIn(0, pages.lastIndex))
        updateProgressFromChapterIndex(chapterIndex, book.chapters.size)
        verticalWindow.recenter(chapterIndex)
        // Failures are cleared so chapters that are new neighbours after the recentre get fetched
        // again.
        verticalFailed.clear()
        publishVerticalList()
        scheduleVerticalWork()
        viewModelScope.launch { loadAnalyzedSentences() }
    }

    /** 占位符进入屏幕：之前拉取失败的章节再试一次 */
    fun onVerticalPlaceholderVisible(chapterIndex: Int) {
        // remove returns true only for a chapter that had failed, so work is rescheduled only
        // then.
        if (verticalFailed.remove(chapterIndex)) scheduleVerticalWork()
    }

    fun onVerticalAligned() {
        _verticalAlignPending.value = false
    }

    private fun publishVerticalList() {
        _verticalList.value = verticalWindow.buildList()
    }

    /**
     * 虚拟窗口工作调度：补拉窗口内尚无内容的章节，并在统一布局作业未运行时启动它。
     */
    private fun scheduleVerticalWork() {
        if (!verticalWindow.isActive) return
        val book = currentBookContent ?: return
        val loadStates = _chapterLoadStates.value
        for (index in verticalWindow.targets()) {
            val hasContent = !book.chapters.getOrNull(index)?.elements.isNullOrEmpty()
            val state = loadStates[index]
            // A chapter is fetched only when it has no content, is neither loaded nor loading, and
            // is not already being fetched or marked failed.
            if (!hasContent && state != ChapterLoadState.Loaded && state != ChapterLoadState.Loading &&
                !verticalFetching.contains(index) && !verticalFailed.contains(index)
            ) {
                fetchChapterForVerticalWindow(index)
            }
        }
        val layoutJob = verticalLayoutJob
        // At most one layout loop runs; a finished or cancelled job is replaced.
        if (layoutJob == null || !layoutJob.isActive) {
            verticalLayoutJob = viewModelScope.launch { runVerticalLayoutLoop() }
        }
    }
}
