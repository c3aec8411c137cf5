package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.settings.SettingsPasswordScreen

/**
 * Invoked from the destination's content lambda. Leaving by back pops just this entry, while login
 * discards everything.
 */
class SettingsPasswordDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Going to login clears the whole back stack
        SettingsPasswordScreen(onBack = { navController.popBackStack() }, onLogin = { navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } } })
    }
}
