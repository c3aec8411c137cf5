/*
 * Reads a numeric commentId from the entry's arguments and shows that note's detail, turning user
 * taps and report requests into new destinations.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.reader.NoteDetailScreen

/**
 * 笔记详情 Route（对应 Screen.NoteDetail）。
 * 通过 NavBackStackEntry 提取 commentId 参数后展示笔记详情页；
 * commentId 缺失或无法解析时不展示任何内容。
 *
 * onUserClick 跳转用户主页，onReport 跳转举报页。
 */
internal class MainScreenNoteDetailRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // toLongOrNull turns "42" into 42L, while an empty or non-numeric value gives null and
        // exits here before anything is drawn.
        val commentId =
            backStackEntry.arguments?.getString("commentId")?.toLongOrNull() ?: return
        NoteDetailScreen(
            commentId = commentId,
            onBack = { navController.popBackStack() },
            onUserClick = { uid ->
                navController.navigate(Screen.UserHome.createRoute(uid.toString()))
            },
            onReport = { type, targetId, authorId ->
                navController.navigate(Screen.Report.createRoute(type, targetId, authorId))
            }
        )
    }
}
