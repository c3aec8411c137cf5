/*
 * Shows the phone preview screen with two exits: back pops the current entry, and the phone action
 * pushes the phone settings route on top of it.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.settings.SettingsPhonePreviewScreen

class SettingsPhonePreviewDestination(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // Uses the route constant as it is, with no arguments filled in.
        SettingsPhonePreviewScreen(
            onBack = { navController.popBackStack() },
            onPhoneClick = { navController.navigate(Screen.SettingsPhone.route) },
        )
    }
}
