/*
 * Shows CheckUpdateScreen as a navigation destination; its only callback pops the back stack,
 * returning to whichever screen navigated here.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.settings.CheckUpdateScreen

/** Check update screen. */
class CheckUpdateEntry(private val navController: NavHostController) {
    /**
     * The receiver scope limits calls to animated content blocks.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        CheckUpdateScreen(onBack = { navController.popBackStack() })
    }
}
