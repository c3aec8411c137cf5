/*
 * Shows the Lexile test screen. Back pops the stack, and the library callback moves to the Library
 * route.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.lexile.LexileTestScreen

/**
 * 蓝思值测试目的地。
 */
class LexileTestDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        LexileTestScreen(
            onBack = { navController.popBackStack() },
            onGoToLibrary = {
                navController.navigate(Screen.Library.route) {
                    // If a Library entry is on the back stack, it and every entry above it, this
                    // test included, are popped before the new Library entry is pushed, so back
                    // does not return to the test.
                    popUpTo(Screen.Library.route) { inclusive = true }
                }
            }
        )
    }
}
