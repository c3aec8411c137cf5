/*
 * Builds the publish screen for one back-stack entry by reading two optional string arguments and
 * passing them to ComposeScreen; leaving and a successful publish both pop the entry.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.compose.ComposeScreen

/**
 * 发布页 Route。
 * 从 NavBackStackEntry 的 arguments 中提取可选的 bookId 参数，
 * 传递给 ComposeScreen 用于关联书籍。
 */
internal class MainScreenComposeRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing bookId stays null and is passed through unchanged, with no parsing.
        val bookId = backStackEntry.arguments?.getString("bookId")
        // 提取可选的 postId 参数，无法解析时为 null
        val postId = backStackEntry.arguments?.getString("postId")?.toLongOrNull()
        // Both exits pop one entry, so after publishing the user lands on whatever screen opened
        // the composer.
        ComposeScreen(
            onBack = { navController.popBackStack() },
            onPublishSuccess = { navController.popBackStack() },
            prefilledBookId = bookId,
            replyTargetPostId = postId
        )
    }
}
