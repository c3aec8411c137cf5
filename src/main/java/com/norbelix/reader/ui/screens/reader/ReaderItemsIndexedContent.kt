/*
 * Renders one entry of a lazy reader list by position, as either a cropped page canvas or a
 * full-screen chapter-loading placeholder. The class is built with the page lists, layout metrics,
 * theme, highlights and callbacks, and its invoke is called once per index from a lazy item scope.
 * For a page, it sizes the box from the lowest content bottom and removes the top padding unless
 * this is the very first page. It adds a padding-sized gap when the next entry begins another
 * chapter or is the next-chapter placeholder. Selection events from the canvas are forwarded with
 * this page's chapter and page indices added.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import com.norbelix.reader.ui.screens.reader.render.HighlightRenderModel
import com.norbelix.reader.ui.screens.reader.render.PageCanvas
import com.norbelix.reader.ui.screens.reader.render.PageItem
import com.norbelix.reader.ui.theme.ReaderTheme

internal class ReaderItemsIndexedContent(
    private val items: List<ReaderPageItem>,
    private val effectivePages: List<ReaderPageItem>,
    private val topPaddingPx: Float,
    private val density: Density,
    private val screenHeightDp: Dp,
    private val theme: ReaderTheme,
    private val horizontalPaddingPx: Float,
    private val highlights: List<HighlightRenderModel>,
    private val onToggleControls: () -> Unit,
    private val onWordTapped: (String) -> Unit,
    private val onWordSelected: (String, Offset, Int, Int, Int, Int, Int, Int, Float) -> Unit,
    private val onHighlightClicked: (String) -> Unit,
    private val onSelectionDismissed: () -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The entry comes from items, but the neighbour used for the divider comes from
        // effectivePages at the same position plus one.
        val item = items[index]
        when (item) {
            is ReaderPageItem.Page -> {
                // Only page 0 of chapter 0, sitting at list position 0, keeps its top padding;
                // every other page has that band trimmed off.
                val isFirst = item.chapterIndex == 0 && item.pageIndex == 0 && index == 0
                val nextItem = effectivePages.getOrNull(index + 1)
                // A missing next entry (the last position) or a LoadingPrev neighbour gives no
                // divider.
                val showDivider = when (nextItem) {
                    is ReaderPageItem.Page -> nextItem.chapterIndex != item.chapterIndex
                    is ReaderPageItem.LoadingNext -> true
                    else -> false
                }

                // The page is cropped to the bottom of its content; a chapter change adds a top-padding gap.
                val maxBottom = item.pageData.items.maxOfOrNull { paraItem ->
                    when (paraItem) {
                        is PageItem.ParagraphSlice -> paraItem.clipBottom
                        is PageItem.ImageItem -> paraItem.yOffset + paraItem.height
                        else -> 0f
                    }
                } ?: topPaddingPx
                // A page with no items falls back to topPaddingPx as its bottom, and item kinds
                // other than slices and images count as 0.
                val dividerHeight = if (showDivider) topPaddingPx else 0f
                // Example with topPaddingPx 48 and maxBottom 600: a non-first page is 552 px tall,
                // or 600 with a divider; the first page is 600, or 648 with one. The floor of 1
                // keeps a page from reaching zero height: an empty non-first page gives 48 - 48 =
                // 0, which becomes 1.
                val pageHeight = if (isFirst) {
                    (maxBottom + dividerHeight).coerceAtLeast(1f)
                } else {
                    ((maxBottom - topPaddingPx).coerceAtLeast(0f) + dividerHeight).coerceAtLeast(1f)
                }
                val pageHeightDp = with(density) { pageHeight.toDp() }
                // Non-first pages pass -topPaddingPx to the canvas as scrollY, matching the
                // padding already taken out of the height, and clipToBounds cuts off anything
                // drawn past the box.
                val yOffset = if (isFirst) 0f else -topPaddingPx

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(pageHeightDp)
                        .clipToBounds()
                ) {
                    // The selection callback gets this page's chapterIndex and pageIndex added,
                    // so the listener knows where the selection lies.
                    PageCanvas(
                        page = item.pageData,
                        theme = theme,
                        padX = horizontalPaddingPx,
                        highlights = highlights,
                        scrollY = yOffset,
                        onToggleControls = onToggleControls,
                        onWordTapped = onWordTapped,
                        onSelectionChanged = { text, pos, startItem, startChar, endItem, endChar, bottomY ->
                            onWordSelected(text, pos, item.chapterIndex, item.pageIndex, startItem, startChar, endItem, endChar, bottomY)
                        },
                        onHighlightClicked = onHighlightClicked,
                        onSelectionDismissed = onSelectionDismissed,
                    )
                }
            }
            is ReaderPageItem.LoadingPrev -> {
                // The placeholders ignore content and always take one full screen height.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(screenHeightDp)
                ) {
                    PhantomLoadingPage(
                        label = "加载上一章...",
                        theme = theme,
                    )
                }
            }
            is ReaderPageItem.LoadingNext -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(screenHeightDp)
                ) {
                    PhantomLoadingPage(
                        label = "加载下一章...",
                        theme = theme,
                    )
                }
            }
        }
    }
}
