/*
 * Vertical scroll reader. It builds a layout spec from the measured sizes and composition locals,
 * hands it to the view model and shows the view model's verticalList window in a LazyColumn. When
 * the view model flags verticalAlignPending, the list jumps to the centre chapter's current page
 * and reports back with onVerticalAligned. In the other direction, the item at the top goes to
 * ReaderPageCollector, and volume-key events scroll the list by most of a screen height.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.screens.reader.render.HighlightRenderModel
import com.norbelix.reader.ui.theme.ReaderTheme
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Continuous vertical scroll over the view model's chapter window: the layout spec goes to
 * [ReaderViewModel.configureVerticalLayout], the window's items are listed with
 * [ReaderItemsIndexedContent], and the item at the top is reported through [ReaderPageCollector].
 */
@Composable
internal fun VerticalReaderContent(
    currentChapterIndex: Int,
    textStyle: TextStyle,
    titleStyle: TextStyle,
    widthPx: Float,
    heightPx: Float,
    screenHeightDp: Dp,
    padX: Float,
    topPad: Float,
    bottomPad: Float,
    paragraphSpacing: Float,
    theme: ReaderTheme,
    viewModel: ReaderViewModel,
    onControlsToggle: () -> Unit,
    onTextSelected: (String, Offset, Int, Int, Int, Int, Int, Int, Float) -> Unit,
    onDismissSelection: () -> Unit,
    onTrainVocabulary: (String) -> Unit,
    highlights: List<HighlightRenderModel>,
) {
    val density = LocalDensity.current
    // Rebuilt on each recomposition. The effect below restarts only when this spec is not equal to
    // the previous one, so unchanged sizes and styles do not reconfigure the layout.
    val spec = VerticalLayoutSpec(
        textStyle = textStyle,
        titleStyle = titleStyle,
        screenWidth = widthPx,
        screenHeight = heightPx,
        horizontalPadding = padX,
        topPadding = topPad,
        bottomPadding = bottomPad,
        paragraphSpacing = paragraphSpacing,
        fontFamilyResolver = LocalFontFamilyResolver.current,
        density = density,
        layoutDirection = LocalLayoutDirection.current,
    )
    LaunchedEffect(spec) {
        viewModel.configureVerticalLayout(spec)
    }

    val windowList by viewModel.verticalList.collectAsStateWithLifecycle()
    val alignPending by viewModel.verticalAlignPending.collectAsStateWithLifecycle()
    // items holds the current window only, so indices into it shift whenever the view model
    // replaces the window.
    val items = windowList.items
    val listState = rememberLazyListState()

    // After (re)layout the list jumps to the current page of the centre chapter.
    LaunchedEffect(alignPending, windowList) {
        // A negative centerStartIndex skips the jump, and the effect tries again when windowList
        // changes. Example: centerStartIndex 40 and currentPageValue 3 scroll to item 43.
        if (alignPending && windowList.centerStartIndex >= 0) {
            listState.scrollToItem(windowList.centerStartIndex + viewModel.currentPageValue)
            // Called only after scrollToItem returns, so a cancelled scroll leaves the alignment
            // pending for the next run.
            viewModel.onVerticalAligned()
        }
    }

    // The collector reads the chapter through this holder, so it sees the latest index without the
    // effect restarting.
    val latestChapterIndex = rememberUpdatedState(currentChapterIndex)
    val syncChapter = remember { mutableIntStateOf(currentChapterIndex) }
    // syncChapter and syncPage live as long as this composable and are handed to
    // ReaderPageCollector.
    val syncPage = remember { mutableIntStateOf(0) }
    val hasUserInteracted = remember { mutableStateOf(false) }
    // hasUserInteracted becomes true once a scroll in progress is observed and is never reset
    // here.
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }.collect { if (it) hasUserInteracted.value = true }
    }
    // Restarts when the window list changes. getOrNull yields null when firstVisibleItemIndex is
    // past the end, and distinctUntilChanged stops the same top item from being reported twice in
    // a row.
    LaunchedEffect(listState, items) {
        snapshotFlow { items.getOrNull(listState.firstVisibleItemIndex) }
            .distinctUntilChanged()
            .collect(ReaderPageCollector(viewModel, latestChapterIndex, syncChapter, syncPage, hasUserInteracted))
    }

    // Volume keys scroll by most of a screen.
    LaunchedEffect(listState) {
        // NEXT scrolls forward by 90% of heightPx, and every other event scrolls back by the same
        // amount. Example: a heightPx of 2000 gives 1800 px per press.
        viewModel.pageTurnEvent.collect { event ->
            if (event == PageTurnEvent.NEXT) scrollListBy(listState, heightPx * 0.9f)
            else scrollListBackBy(listState, heightPx * 0.9f)
        }
    }

    // The same window list is passed as both items and effectivePages. Tapping a highlight only
    // selects its uuid on the view model.
    val itemContent = ReaderItemsIndexedContent(
        items = items,
        effectivePages = items,
        topPaddingPx = topPad,
        density = density,
        screenHeightDp = screenHeightDp,
        theme = theme,
        horizontalPaddingPx = padX,
        highlights = highlights,
        onToggleControls = onControlsToggle,
        onWordTapped = onTrainVocabulary,
        onWordSelected = onTextSelected,
        onHighlightClicked = { uuid -> viewModel.setSelectedHighlight(uuid) },
        onSelectionDismissed = onDismissSelection,
    )
    // Keys and content types come from the window items, so an item kept across window swaps keeps
    // its identity in the list.
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
        items(
            count = items.size,
            key = VerticalReaderItemKey({ _, item -> item.key }, items),
            contentType = VerticalReaderItemType(items),
        ) { index ->
            itemContent(this, index)
        }
    }
}
