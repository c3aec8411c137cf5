/*
 * Supplies the composable body for the book search destination. It gives the screen back
 * navigation and a book click that opens book detail. It also passes the shared transition scope
 * together with this AnimatedContentScope, so the screen can run shared-element transitions.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.library.BookSearchScreen

/**
 * The opt-in is needed because SharedTransitionScope belongs to the experimental shared transition
 * API.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
class BookSearchContent(
    private val navController: NavHostController,
    private val sharedScope: SharedTransitionScope,
) {
    /**
     * The entry is ignored because the search screen takes no route arguments.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
        BookSearchScreen(
            onBack = { navController.popBackStack() },
            onBookClick = { bookId -> navController.navigate(Screen.BookDetail.createRoute(bookId.toString())) },
            sharedTransitionScope = sharedScope,
            animatedVisibilityScope = this,
        )
    }
}
