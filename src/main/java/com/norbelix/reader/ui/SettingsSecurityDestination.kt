/*
 * Routes the security settings screen's actions: back pops the stack, the password, email and
 * phone actions open their preview screens, and delete opens the delete screen directly.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.settings.SettingsSecurityScreen

class SettingsSecurityDestination(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Each action navigates to a fixed route, so repeated taps each push another entry onto
        // the back stack.
        SettingsSecurityScreen(
            onBack = { navController.popBackStack() },
            onPasswordClick = { navController.navigate(Screen.SettingsPasswordPreview.route) },
            onEmailClick = { navController.navigate(Screen.SettingsEmailPreview.route) },
            onPhoneClick = { navController.navigate(Screen.SettingsPhonePreview.route) },
            onDeleteClick = { navController.navigate(Screen.SettingsDelete.route) },
        )
    }
}
