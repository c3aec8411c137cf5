/*
 * Shows the report screen for a target read from the entry's arguments, and its back callback pops
 * the stack.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.screens.report.ReportScreen

class ReportDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing "targetType" becomes an empty string. Bundle.getLong already returns 0 for an
        // absent key, so the 0L defaults below only take effect when the whole bundle is null.
        val targetType = entry.arguments?.getString("targetType") ?: ""
        val targetId = entry.arguments?.getLong("targetId") ?: 0L
        val targetUserId = entry.arguments?.getLong("targetUserId") ?: 0L
        ReportScreen(
            targetType = targetType,
            targetId = targetId,
            targetUserId = targetUserId,
            onBack = { navController.popBackStack() }
        )
    }
}
