package com.norbelix.reader.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.reader.PdfReadScreen

/** PDF reading screen, passed to [ReaderRoute] as its PDF content. */
class ReaderPdfContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(id: String) {
        // Back pops this entry, returning to whichever screen opened the PDF reader.
        PdfReadScreen(bookId = id, onBack = { navController.popBackStack() })
    }
}
