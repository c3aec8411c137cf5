/*
 * Adapts the blacklist settings screen to a navigation destination, wiring its back action to the
 * held controller.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * 黑名单路由适配
 */
class BlacklistRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Back pops the top entry off the controller's stack rather than navigating to a fixed
        // route.
        com.norbelix.reader.ui.screens.settings.BlacklistScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
