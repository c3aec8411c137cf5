/*
 * Reads an optional userId argument and shows that user's home page, turning its actions into
 * navigation to the profile editor, book detail, conversation, post detail or report screens.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.profile.UserHomeScreen

/**
 * 用户主页 Route（对应 Screen.UserHome）。
 * 从 NavBackStackEntry 提取 userId 参数后展示用户主页。
 */
internal class MainScreenUserHomeRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // 从 arguments 中提取 userId
        val userId = it.arguments?.getString("userId")
        // Every callback except onBack pushes a new destination, so backing out of those returns
        // here.
        UserHomeScreen(
            userId = userId,
            onBack = { navController.popBackStack() },
            onEditProfile = { navController.navigate(Screen.EditProfile.route) },
            onBookClick = { bookId ->
                navController.navigate(Screen.BookDetail.createRoute(bookId))
            },
            onPrivateMsg = { convId ->
                navController.navigate(Screen.Conversation.createRoute(convId))
            },
            onOpenNewPost = { postId ->
                navController.navigate(Screen.PostDetail.createRoute(postId))
            },
            // 跳到举报页，targetType=USER，targetId 与 authorId 均为该用户
            onBlock = { targetUserId ->
                navController.navigate(
                    Screen.Report.createRoute(
                        targetType = "USER",
                        targetId = targetUserId,
                        targetUserId = targetUserId
                    )
                )
            }
        )
    }
}
