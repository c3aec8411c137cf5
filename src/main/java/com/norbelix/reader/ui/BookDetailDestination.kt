/*
 * Shows the book detail screen for one back stack entry and turns each of its callbacks into an
 * action on the held NavHostController. Back pops the stack, and the reader, compose, post detail
 * and reviews callbacks each push a route built by Screen. The shared transition scope comes from
 * construction and the animated content scope from each call, and both go straight to the screen.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.bookdetail.BookDetailScreen

@OptIn(ExperimentalSharedTransitionApi::class)
class BookDetailDestination(
    private val navController: NavHostController,
    private val sharedScope: SharedTransitionScope
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // With no arguments bundle or no "bookId" string, an empty id is passed on, and the
        // compose and reviews routes below are built from it.
        val bookId = entry.arguments?.getString("bookId") ?: ""
        // The reader callback uses the id the screen hands back, while compose and reviews reuse
        // the bookId read from this entry.
        BookDetailScreen(
            bookId = bookId,
            onBack = { navController.popBackStack() },
            onReaderOpen = { id ->
                navController.navigate(Screen.Reader.createRoute(id))
            },
            onCompose = {
                navController.navigate(Screen.Compose.createRoute(bookId))
            },
            onPostDetail = { postId ->
                navController.navigate(Screen.PostDetail.createRoute(postId))
            },
            onReviews = {
                navController.navigate(Screen.BookReviews.createRoute(bookId))
            },
            sharedTransitionScope = sharedScope,
            animatedContentScope = scope
        )
    }
}
