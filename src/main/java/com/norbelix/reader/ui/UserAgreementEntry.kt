/*
 * Hosts UserAgreementScreen as a navigation destination; back pops the stack, so when opened from
 * About it returns to About.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.settings.UserAgreementScreen

/** User agreement screen. */
class UserAgreementEntry(private val navController: NavHostController) {
    /**
     * Must be invoked within an AnimatedContentScope.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        UserAgreementScreen(onBack = { navController.popBackStack() })
    }
}
