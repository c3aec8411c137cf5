/*
 * Shows highlights across books, with back popping the stack and a chosen highlight opening the
 * reader for that highlight's own bookId.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.highlight.HighlightListScreen

// Wrapper 到跳转阅读器
@Composable
internal fun AnimatedContentScope.MainScreenMyHighlightsRoute(
    navController: NavHostController
) {
    HighlightListScreen(
        onBack = remember(navController) { { navController.popBackStack(); Unit } },
        onNavigateToReader = remember(navController) { { highlight: HighlightEntity ->
            navController.navigate(Screen.Reader.createRoute(highlight.bookId.toString())) {
                // Pops any reader already on the back stack, itself included, so only one reader
                // is kept; if there is none, nothing is popped.
                popUpTo(Screen.Reader.route) { inclusive = true }
            }
        }
    })
}
