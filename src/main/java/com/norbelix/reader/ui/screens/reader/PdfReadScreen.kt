/*
 * Shows a PDF as a swipeable pager of pages, driven by state flows from the view model. The route
 * id starts a book load, and a loading message shows until a session exists. The pager is then
 * sized to the session's page count. Swiping asks the model to load the newly shown page. Each
 * pager slot draws page data, text layer and highlights only when they belong to its own index.
 * Word taps and long presses go back to the model, which drives the dictionary sheet.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norbelix.reader.ui.screens.reader.render.pdf.PdfPageRenderer
import com.norbelix.reader.ui.screens.reader.render.pdf.PdfTextLayer
import androidx.compose.runtime.CompositionLocalProvider
import com.norbelix.reader.ui.theme.LocalReaderColorScheme
import com.norbelix.reader.ui.theme.ReaderTheme
import com.norbelix.reader.ui.theme.toColorScheme

/**
 * PDF 阅读屏
 *
 * 左右滑翻页，文字层叠加供高亮与查词。
 */
@Composable
fun PdfReadScreen(
    bookId: String,
    model: PdfReadViewModel = hiltViewModel(),
    onBack: () -> Unit = {},
) {
    LaunchedEffect(bookId) {
        // A non-numeric id gives null, so no load starts and the loading text stays. Keyed on
        // bookId, this reruns only when the id changes.
        bookId.toLongOrNull()?.let { model.loadBook(it) }
    }

    val session by model.session.collectAsState()
    val currentPage by model.currentPage.collectAsState()
    val textLayer by model.textLayer.collectAsState()
    val highlights by model.highlights.collectAsState()
    val selection by model.selection.collectAsState()
    val wordLookupState by model.wordLookupState.collectAsState()

    // Returning early keeps the pager from being built before the session exists.
    val s = session ?: run {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("加载中…")
        }
        return
    }

    // Clamps a stored index into the valid range, so pageIndex 12 with 10 pages opens on page 9.
    val safePage = s.pageIndex.coerceIn(0, s.totalPages - 1)
    // initialPage is read only when the state is first remembered; later page changes come from
    // swiping.
    val pagerState = rememberPagerState(initialPage = safePage) { s.totalPages }

    // 翻页 → 切页
    LaunchedEffect(pagerState.currentPage) {
        // Skips a reload when the pager already sits on the session's page, as on first
        // composition.
        if (pagerState.currentPage != s.pageIndex) {
            model.loadPage(pagerState.currentPage)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
        ) { pageIndex ->
            val isCurrent = currentPage?.pageIndex == pageIndex
            // Only the page the model has loaded gets its data. Neighbouring slots seen mid-swipe
            // get an empty image URL and the fallback point size.
            val page = if (isCurrent) currentPage else null
            val layerMatch = textLayer.pageIndex == pageIndex
            // An empty layer for this index keeps another page's text from being drawn here.
            val layer = if (layerMatch) textLayer else PdfTextLayer(pageIndex)

            Column(modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp)) {
                PdfPageRenderer(
                    pageIndex = pageIndex,
                    imageUrl = page?.imageUrlStandard ?: page?.imageUrlRetina ?: "",
                    pdfWidthPt = page?.pageWidthPt ?: 595f,
                    pdfHeightPt = page?.pageHeightPt ?: 842f,
                    textLayer = layer,
                    highlights = highlights.filter { it.pageIndex == pageIndex },
                    selection = selection,
                    isScanned = page?.isScanned ?: false,
                    onWordTapped = { model.lookupWord(it) },
                    onLongPress = { model.onLongPressChar(it) },
                )
            }
        }

    }

    // 词典 BottomSheet
    val ws = wordLookupState
    // The sheet is shown only for these four lookup states.
    if (ws is com.norbelix.reader.ui.screens.reader.WordLookupState.Success ||
        ws is com.norbelix.reader.ui.screens.reader.WordLookupState.Loading ||
        ws is com.norbelix.reader.ui.screens.reader.WordLookupState.NotFound ||
        ws is com.norbelix.reader.ui.screens.reader.WordLookupState.Error) {
        // The sheet draws with the reader palette; the PDF page has no theme, so it gets the default (White).
        CompositionLocalProvider(LocalReaderColorScheme provides ReaderTheme.White.toColorScheme()) {
        com.norbelix.reader.ui.screens.reader.WordLookupBottomSheet(
            ws,
            { model.dismissWordLookup() },
            {},
            {},
            false,
            { _, _ -> },
            false,
            {},
        )
        }
    }
}
