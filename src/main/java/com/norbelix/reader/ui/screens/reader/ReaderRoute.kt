/*
 * Chooses which reader composable to show for a book: it asks a view model to resolve the book's
 * source format, then switches on that format once it arrives.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Routes based on sourceFormat:
 * - "pdf" → pdfReadScreen
 * - anything else → readerScreen
 */
@Composable
fun ReaderRoute(
    bookId: String,
    readerScreen: @Composable (String) -> Unit,
    pdfReadScreen: @Composable (String) -> Unit,
) {
    val model = hiltViewModel<ReaderRouteViewModel>()
    // Keyed on bookId, so resolution reruns only when the id changes, not on every recomposition.
    LaunchedEffect(bookId) {
        model.resolve(bookId)
    }
    val sourceFormat by model.sourceFormat.collectAsStateWithLifecycle()

    when {
        // Still resolving, show readerScreen by default
        sourceFormat == null -> readerScreen(bookId)
        sourceFormat == "pdf" -> pdfReadScreen(bookId)
        else -> readerScreen(bookId)
    }
}
