/*
 * Shows the statistics screen and wires its back callback to pop the stack.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.screens.stats.StatsScreen

class StatsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Neither the animated scope nor the entry's arguments are used here.
        StatsScreen(onBack = { navController.popBackStack() })
    }
}
