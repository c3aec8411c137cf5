/*
 * Turns the reader's text settings and the box size into pixel metrics and text styles. It lays
 * the loaded chapter out into pages off the main thread and hands them to the view model, which
 * passes them back in as pages. Branches are tried in order: vertical mode, then chapter error,
 * then a spinner while there are no pages, then the pager. The pager's page numbers are shifted by
 * one when a previous chapter exists. Each settled page is reported back, so the view model owns
 * the current page and chapter.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.ui.screens.reader.render.HighlightRenderModel
import com.norbelix.reader.ui.screens.reader.render.Page
import com.norbelix.reader.ui.screens.reader.render.PageCanvas
import com.norbelix.reader.ui.screens.reader.render.PaginationEngine
import com.norbelix.reader.ui.theme.ReaderTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Paginates the current chapter with [PaginationEngine] (font id → font family, line-height key →
 * line spacing) and shows its pages in a pager. A placeholder page before the first and after the
 * last page turns to the previous/next chapter when the pager settles on it; volume-key events
 * from the view model turn one page. Page-turn mode "vertical" shows [VerticalReaderContent].
 */
@Composable
internal fun PaginatedReaderContent(
    content: BookRepository.BookContent,
    pages: List<Page>?,
    currentChapterIndex: Int,
    chapterLoadState: ChapterLoadState,
    fontSize: Int,
    fontId: String,
    theme: ReaderTheme,
    lineHeight: String,
    pageTurnMode: String,
    viewModel: ReaderViewModel,
    onControlsToggle: () -> Unit,
    onTextSelected: (String, Offset, Int, Int, Int, Int, Int, Int, Float) -> Unit,
    onDismissSelection: () -> Unit,
    onTrainVocabulary: (String) -> Unit,
    highlights: List<HighlightRenderModel>,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // No layout cache: the measurer is used off the main thread.
        val measurer = rememberTextMeasurer(cacheSize = 0)
        // The page size is the box's own measured size, not the display's.
        val widthPx = constraints.maxWidth.toFloat()
        val heightPx = constraints.maxHeight.toFloat()
        // These pixel paddings go to both the pagination engine and PageCanvas (padX).
        val padX = with(density) { 24.dp.toPx() }
        val topPad = with(density) { 48.dp.toPx() }
        val bottomPad = with(density) { 32.dp.toPx() }
        // Any key other than compact or normal, including unknown ones, gets 1.9. With fontSize 18
        // and normal, the line height is 28.8sp.
        val lineMultiplier = when (lineHeight) {
            "compact" -> 1.4f
            "normal" -> 1.6f
            else -> 1.9f
        }
        // Only the id "sans" picks sans-serif; every other id falls back to serif.
        val textStyle = TextStyle(
            color = theme.textColor,
            fontSize = fontSize.sp,
            lineHeight = (fontSize * lineMultiplier).sp,
            fontFamily = if (fontId == "sans") FontFamily.SansSerif else FontFamily.Serif
        )
        // Titles are 1.3 times the body size and bold: 18 gives 23.4sp.
        val titleStyle = textStyle.copy(fontSize = (fontSize * 1.3f).sp, fontWeight = FontWeight.Bold)
        // An out-of-range index gives null, which skips pagination.
        val chapter = content.chapters.getOrNull(currentChapterIndex)
        // This is a key of the layout effect, so emptying pages in the view model forces a new
        // layout even when nothing else changed.
        val needsPages = pages.isNullOrEmpty()
        // What the pages on screen were laid out for, so a settled layout is not redone.
        val paginatedFor = remember { mutableStateOf<List<Any?>?>(null) }

        // Paragraph gap is 0.8 times the font size: 18sp gives 14.4sp, converted to pixels.
        val paragraphSpacing = with(density) { (fontSize * 0.8f).sp.toPx() }
        // This returns before the layout effect is declared, so pagination never runs in vertical
        // mode. The styles and paddings computed above are passed on instead.
        if (pageTurnMode == PageTurnMode.VERTICAL) {
            VerticalReaderContent(
                currentChapterIndex = currentChapterIndex,
                textStyle = textStyle,
                titleStyle = titleStyle,
                widthPx = widthPx,
                heightPx = heightPx,
                screenHeightDp = maxHeight,
                padX = padX,
                topPad = topPad,
                bottomPad = bottomPad,
                paragraphSpacing = paragraphSpacing,
                theme = theme,
                viewModel = viewModel,
                onControlsToggle = onControlsToggle,
                onTextSelected = onTextSelected,
                onDismissSelection = onDismissSelection,
                onTrainVocabulary = onTrainVocabulary,
                highlights = highlights,
            )
            return@BoxWithConstraints
        }

        // A change of any key cancels a running layout at its withContext and starts over.
        LaunchedEffect(chapter, chapterLoadState, textStyle, widthPx, heightPx, needsPages) {
            if (chapter == null || chapterLoadState != ChapterLoadState.Loaded) return@LaunchedEffect
            val layoutKey = listOf(currentChapterIndex, chapter, textStyle, widthPx, heightPx)
            // The layout is skipped only when pages already exist and were laid out for this exact
            // key.
            if (!needsPages && paginatedFor.value == layoutKey) return@LaunchedEffect
            val result = withContext(Dispatchers.Default) {
                PaginationEngine.paginate(
                    elements = chapter.elements,
                    chapterTitle = chapter.title,
                    textMeasurer = measurer,
                    screenWidth = widthPx,
                    screenHeight = heightPx,
                    textStyle = textStyle,
                    titleStyle = titleStyle,
                    horizontalPadding = padX,
                    topPadding = topPad,
                    bottomPadding = bottomPad,
                    paragraphSpacing = paragraphSpacing,
                )
            }
            // The key is stored before setPages. When pages then arrives and needsPages flips to
            // false, the relaunched effect finds a matching key and returns.
            paginatedFor.value = layoutKey
            viewModel.setPages(result)
        }

        val pageList = pages.orEmpty()
        // Error is checked before the empty-list case, so a failed chapter shows retry rather than
        // a spinner.
        if (chapterLoadState == ChapterLoadState.Error) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("章节加载失败", color = theme.textColor)
                TextButton(onClick = { viewModel.retryCurrentChapter() }) { Text("重试") }
            }
            return@BoxWithConstraints
        }
        // Pages are empty while the chapter loads or its layout is still running.
        if (pageList.isEmpty()) {
            LoadingContent(theme)
            return@BoxWithConstraints
        }

        // With 10 pages in a middle chapter, offset is 1 and count is 12. Page 0 is the
        // previous-chapter placeholder, 1 to 10 are real pages, and 11 is the next-chapter
        // placeholder. In the first chapter, offset is 0 and count is 11.
        val hasPrev = currentChapterIndex > 0
        val hasNext = currentChapterIndex < content.chapters.size - 1
        val offset = if (hasPrev) 1 else 0
        val count = pageList.size + offset + (if (hasNext) 1 else 0)
        // A new pager per chapter layout, opened on the page the view model settled on.
        key(currentChapterIndex, pageList) {
            // The saved page is clamped to the real pages before the shift: saved page 15 with 10
            // pages opens on 9 + 1 = 10. The list is known to be non-empty here, so the clamp
            // range is valid.
            val pagerState = rememberPagerState(
                initialPage = viewModel.currentPageValue.coerceIn(0, pageList.size - 1) + offset
            ) { count }

            LaunchedEffect(pagerState) {
                // snapshotFlow also emits the starting page, so the opening page is reported as
                // settled.
                snapshotFlow { pagerState.settledPage }.collect { p ->
                    val idx = p - offset
                    // idx is below 0 only on the previous placeholder and at or past size only on
                    // the next one.
                    when {
                        idx < 0 -> viewModel.loadPreviousChapter()
                        idx >= pageList.size -> viewModel.loadNextChapter()
                        else -> viewModel.onPageSettled(currentChapterIndex, idx, pageList.size)
                    }
                }
            }

            // Volume keys: one page forward or back.
            LaunchedEffect(pagerState) {
                // The key block replaces the pager for a new chapter layout, which restarts this
                // collector against the new pager.
                viewModel.pageTurnEvent.collect { event ->
                    val target = if (event == PageTurnEvent.NEXT) pagerState.currentPage + 1 else pagerState.currentPage - 1
                    // The bounds include the placeholders. A volume key on the last real page
                    // targets the next-chapter placeholder, and settling there loads the next
                    // chapter.
                    if (target in 0 until count) scrollPagerToPage(pagerState, target)
                }
            }

            // Maps each pager page back to a page index. getOrNull returns null only for the two
            // placeholders.
            val pageContent: @Composable PagerScope.(Int) -> Unit = { p ->
                val idx = p - offset
                val page = pageList.getOrNull(idx)
                Box(modifier = Modifier.fillMaxSize()) {
                    if (page == null) {
                        // A negative index means the placeholder before the first page, which gets
                        // the previous-chapter label.
                        PhantomLoadingPage(label = if (idx < 0) "加载上一章..." else "加载下一章...", theme = theme)
                    } else {
                        // The selection callback gets this page's chapterIndex and pageIndex
                        // added, so the view model knows where the selection lies.
                        PageCanvas(
                            page = page,
                            theme = theme,
                            padX = padX,
                            highlights = highlights,
                            onToggleControls = onControlsToggle,
                            onWordTapped = onTrainVocabulary,
                            onSelectionChanged = { text, pos, startItem, startChar, endItem, endChar, bottomY ->
                                onTextSelected(text, pos, currentChapterIndex, idx, startItem, startChar, endItem, endChar, bottomY)
                            },
                            onHighlightClicked = { uuid -> viewModel.setSelectedHighlight(uuid) },
                            onSelectionDismissed = onDismissSelection,
                        )
                    }
                }
            }
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize(), pageContent = pageContent)
        }
    }
}
