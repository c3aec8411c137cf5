/*
 * Hosts NotificationsScreen as a navigation destination whose back action pops the top entry off
 * the shared NavHostController.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.settings.NotificationsScreen

/** Notification settings screen. */
class NotificationsEntry(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // If nothing can be popped, popBackStack just returns false.
        NotificationsScreen(onBack = { navController.popBackStack() })
    }
}
