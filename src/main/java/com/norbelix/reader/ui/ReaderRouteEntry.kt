package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.reader.ReaderRoute

/**
 * Composable content for the Reader route — passes the AnimatedContentScope and
 * SharedTransitionScope on to the reader body.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
class ReaderRouteEntry(
    private val navController: NavHostController,
    private val sharedScope: SharedTransitionScope,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Nothing is shown when the route has no book id
        val bookId = backStackEntry.arguments?.getString("bookId") ?: return
        // Named so the body lambda can hand this AnimatedContentScope on explicitly.
        val animScope = this@invoke
        // ReaderPdfContent is rebuilt on each call, but it holds only the controller, so no state
        // carries over.
        ReaderRoute(
            bookId = bookId,
            readerScreen = {
                ReaderDestination(
                    navController = navController,
                    sharedScope = sharedScope,
                    thisComposable = animScope,
                )(it)
            },
            pdfReadScreen = { id -> ReaderPdfContent(navController)(id) },
        )
    }
}
