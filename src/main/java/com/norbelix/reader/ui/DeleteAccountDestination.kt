/*
 * Shows the account-deletion screen as a destination: back pops one entry, and going to login
 * resets navigation so no earlier screen can be reached.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.settings.DeleteAccountScreen

/**
 * Only the controller is used; the scope and entry passed to invoke are never read.
 */
class DeleteAccountDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Going to login clears the whole back stack
        DeleteAccountScreen(onBack = { navController.popBackStack() }, onLogin = { navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } } })
    }
}
