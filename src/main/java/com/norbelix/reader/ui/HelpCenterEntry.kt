/*
 * Shows HelpCenterScreen as a navigation destination, with back mapped to popping the shared
 * NavHostController's stack.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.settings.HelpCenterScreen

/** Help center screen. */
class HelpCenterEntry(private val navController: NavHostController) {
    /**
     * As an AnimatedContentScope extension, this must run inside an animated content block such as
     * a NavHost destination.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        HelpCenterScreen(onBack = { navController.popBackStack() }, onContact = { })
    }
}
