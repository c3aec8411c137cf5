/*
 * Supplies the navigation body for the book reviews destination. It reads the book id from the
 * back-stack entry and connects the screen's back, post and compose callbacks to the
 * NavHostController.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.bookreviews.BookReviewsScreen

class BookReviewsContent(
    private val navController: NavHostController,
) {
    /**
     * A missing bookId argument falls back to an empty string rather than failing. The id goes
     * only into the compose route, not into the screen itself.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        val bookId = backStackEntry.arguments?.getString("bookId") ?: ""
        BookReviewsScreen(
            onBack = { navController.popBackStack() },
            onPostClick = { postId -> navController.navigate(Screen.PostDetail.createRoute(postId)) },
            onCompose = { navController.navigate(Screen.Compose.createRoute(bookId)) },
        )
    }
}
