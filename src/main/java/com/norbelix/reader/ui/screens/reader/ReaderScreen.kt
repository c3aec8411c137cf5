/*
 * Reader screen host. It collects the view model's state flows, starts loading the book and ties
 * the view model to the hosting activity for as long as the screen is composed. It then passes
 * everything, plus three sheet-visibility flags it owns, down to ReaderScreenContent. The activity
 * links are made when the disposable effect starts and are undone in onDispose, together with a
 * progress flush and the eviction of two navigation-cache entries for the book.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.MainActivity
import com.norbelix.reader.ui.navigation.GlobalNavCache
import com.norbelix.reader.ui.theme.LocalReaderColorScheme
import com.norbelix.reader.ui.theme.toColorScheme
import com.norbelix.reader.util.localTtsManager

/**
 * Reflow reader: loads the book, hooks the view model up to the activity (volume keys, progress
 * flush on app stop) and hosts [ReaderScreenContent].
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun ReaderScreen(
    bookId: String,
    onBack: () -> Unit,
    onDictionaryWord: (String) -> Unit,
    onNavigateToBookDetail: () -> Unit,
    onNavigateToUserHome: (Long) -> Unit,
    onNavigateToNoteDetail: (Long) -> Unit,
    onNavigateToSentenceRecord: () -> Unit,
    onNavigateToMembership: () -> Unit,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope,
    viewModel: ReaderViewModel = hiltViewModel(),
) {
    // Each flow is collected with the lifecycle, so values stop updating while the screen is below
    // the started state and resume afterwards.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val readerState by viewModel.readerState.collectAsStateWithLifecycle()
    val chapterLoadStates by viewModel.chapterLoadStates.collectAsStateWithLifecycle()
    val pages by viewModel.pages.collectAsStateWithLifecycle()
    // The highlight flow comes from a call made during composition, and its latest list is passed
    // to the content as highlights.
    val highlights by viewModel.getCurrentHighlightsForChapter().collectAsStateWithLifecycle()
    // Null when the context is not a MainActivity. Every activity access below uses ?., so the
    // screen still runs, just without volume-key paging, the activity's view model reference or
    // the progress observer binding.
    val activity = LocalContext.current as? MainActivity

    // Keyed on bookId: the load runs on first composition and again only when bookId changes, not
    // on recomposition.
    LaunchedEffect(bookId) {
        viewModel.loadBook(bookId)
    }

    // Keyed on the view model, so this setup and its teardown pair up once per view model
    // instance. The activity holds the view model reference only between these two points.
    DisposableEffect(viewModel) {
        activity?.readerViewModel = viewModel
        activity?.readerProgressLifecycleObserver?.bind(viewModel)
        viewModel.setForegroundActive(true)
        viewModel.startReadingTimer()
        onDispose {
            viewModel.setForegroundActive(false)
            viewModel.stopReadingTimer()
            // Teardown order: the screen is marked inactive and the timer is stopped before
            // progress is flushed with ON_DISPOSE as its source.
            viewModel.flushProgress(FlushSource.ON_DISPOSE)
            // Volume-key paging is switched off here whatever the setting is, so it does not stay
            // on after the reader leaves composition.
            activity?.volumeKeyPagingEnabled?.set(false)
            activity?.readerViewModel = null
            activity?.readerProgressLifecycleObserver?.bind(null)
            // Both detail-cache keys are cleared, matching the two keys read for cachedEntry
            // below.
            GlobalNavCache.evict("library-detail-$bookId")
            GlobalNavCache.evict("bookshelf-detail-$bookId")
        }
    }

    // Volume keys turn pages only while the reader setting allows it.
    LaunchedEffect(uiState.volumeKeyEnabled) {
        // Runs on first composition and each time the setting changes, pushing the current value
        // into the activity's flag.
        activity?.volumeKeyPagingEnabled?.set(uiState.volumeKeyEnabled)
    }

    // Looked up once per bookId. The library key wins, and the bookshelf key is tried only if that
    // returns null. Later cache changes are not seen until bookId changes.
    val cachedEntry = remember(bookId) {
        GlobalNavCache.get("library-detail-$bookId") ?: GlobalNavCache.get("bookshelf-detail-$bookId")
    }
    // Fallback chain: a non-blank topBarTitle wins; otherwise the cached title, and with no cached
    // entry or title, bookTitle. Example: a blank topBarTitle and a cached title "Dune" give
    // "Dune".
    val displayTitle = uiState.topBarTitle.ifBlank { cachedEntry?.title ?: uiState.bookTitle }
    // The shared-element key includes bookId, so the title animates only with an element that uses
    // the same "book_title_<id>" key in this transition scope.
    val sharedTitleModifier = with(sharedTransitionScope) {
        Modifier.sharedElement(rememberSharedContentState("book_title_$bookId"), animatedVisibilityScope)
    }

    // rememberSaveable keeps which sheet is open across configuration changes and saved-state
    // restoration. The content flips these flags through the onShow…Change callbacks.
    var showToc by rememberSaveable { mutableStateOf(false) }
    var showSettings by rememberSaveable { mutableStateOf(false) }
    var showThemes by rememberSaveable { mutableStateOf(false) }
    val ttsManager = localTtsManager()

    // The scheme is derived from uiState.theme on each recomposition and provided to everything
    // below, which is where the sheets read LocalReaderColorScheme from.
    CompositionLocalProvider(LocalReaderColorScheme provides uiState.theme.toColorScheme()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(uiState.theme.backgroundColor)
        ) {
            // isInReview is fixed to false on this screen.
            ReaderScreenContent(
                readerState = readerState,
                chapterLoadStates = chapterLoadStates,
                pages = pages,
                highlights = highlights,
                uiState = uiState,
                viewModel = viewModel,
                cachedEntry = cachedEntry,
                displayTitle = displayTitle,
                sharedTitleModifier = sharedTitleModifier,
                showToc = showToc,
                showSettings = showSettings,
                showThemes = showThemes,
                onShowTocChange = { showToc = it },
                onShowSettingsChange = { showSettings = it },
                onShowThemesChange = { showThemes = it },
                onBack = onBack,
                onNavigateToBookDetail = onNavigateToBookDetail,
                onNavigateToWordDetail = onDictionaryWord,
                onNavigateToMembership = onNavigateToMembership,
                onNavigateToSentenceRecord = onNavigateToSentenceRecord,
                isInReview = false,
                ttsManager = ttsManager
            )
        }
    }
}
