/*
 * Shows the phone settings screen as a destination whose only callback pops it off the back stack.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.settings.SettingsPhoneScreen

/**
 * Holds only the controller; the scope and entry passed to invoke go unused.
 */
class SettingsPhoneDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SettingsPhoneScreen(onBack = { navController.popBackStack() })
    }
}
