/*
 * Supplies the composable body for the post detail destination. It parses the postId argument as a
 * Long. It then hands the screen callbacks that pop back or navigate to user home, book detail,
 * reply composition or reporting.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.postdetail.PostDetailScreen

class PostDetailContent(
    private val navController: NavHostController,
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = content@{ backStackEntry ->
        // Without a valid numeric post id nothing is shown
        val postId = backStackEntry.arguments?.getString("postId")?.toLongOrNull() ?: return@content
        PostDetailScreen(
            postId = postId,
            onBack = { navController.popBackStack() },
            onUserClick = { userId -> navController.navigate(Screen.UserHome.createRoute(userId.toString())) },
            onBookClick = { bookId -> navController.navigate(Screen.BookDetail.createRoute(bookId.toString())) },
            onReply = { pid -> navController.navigate(Screen.Compose.createRoute(postId = pid)) },
            onReport = { type, targetId, userId -> navController.navigate(Screen.Report.createRoute(type, targetId, userId)) },
        )
    }
}
