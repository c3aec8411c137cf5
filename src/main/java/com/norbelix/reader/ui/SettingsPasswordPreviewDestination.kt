/*
 * Shows the password preview screen with two exits: back pops the current entry, and the password
 * action pushes the password settings route on top of it.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.settings.SettingsPasswordPreviewScreen

class SettingsPasswordPreviewDestination(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Uses the route constant as it is, with no arguments filled in.
        SettingsPasswordPreviewScreen(
            onBack = { navController.popBackStack() },
            onPasswordClick = { navController.navigate(Screen.SettingsPassword.route) },
        )
    }
}
