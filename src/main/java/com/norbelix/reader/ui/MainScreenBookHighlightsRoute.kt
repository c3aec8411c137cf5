/*
 * Shows the highlight list for the book named by the route's bookId argument; back pops the stack,
 * and any highlight chosen opens the reader for that bookId, not for the highlight's own book.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.highlight.HighlightListScreen

// Wrapper 到跳转阅读器
@Composable
internal fun AnimatedContentScope.MainScreenBookHighlightsRoute(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // 路由参数 bookId 缺失或无法解析时为 0
    val bookId = backStackEntry.arguments?.getString("bookId")?.toLongOrNull() ?: 0L
    // remember keeps each callback the same object across recompositions until its keys change;
    // the trailing Unit makes onBack return Unit rather than popBackStack's Boolean.
    HighlightListScreen(
        onBack = remember(navController) { { navController.popBackStack(); Unit } },
        onNavigateToReader = remember(navController, bookId) { { _: HighlightEntity ->
            // 跳转到当前书籍的阅读器，并替换已有的阅读器页面
            navController.navigate(Screen.Reader.createRoute(bookId.toString())) {
                popUpTo(Screen.Reader.route) { inclusive = true }
            }
        }
    })
}
