/*
 * Adapts the order history screen to a navigation destination, wiring its back action to the held
 * controller.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * 订单历史路由适配
 */
class OrderHistoryRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Back pops the top entry, returning to whichever screen sits below this one.
        com.norbelix.reader.ui.screens.orderhistory.OrderHistoryScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
