package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.settings.SettingsEmailPreviewScreen

/**
 * Invoked from the destination's content lambda with its scope and entry. The scope and entry are
 * never read.
 */
class SettingsEmailDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Login pushes the email settings route on top of this preview, so back from there returns
        // here.
        SettingsEmailPreviewScreen(onBack = { navController.popBackStack() }, onLogin = { navController.navigate(Screen.SettingsEmail.route) })
    }
}
