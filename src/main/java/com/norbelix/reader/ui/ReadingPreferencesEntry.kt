/*
 * Hosts ReadingPreferencesScreen as a navigation destination; the screen's single back callback
 * pops the shared NavHostController's stack.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.settings.ReadingPreferencesScreen

/** Reading preferences screen. */
class ReadingPreferencesEntry(private val navController: NavHostController) {
    /**
     * Being an AnimatedContentScope extension, it can only be called inside an animated content
     * block.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        ReadingPreferencesScreen(onBack = { navController.popBackStack() })
    }
}
