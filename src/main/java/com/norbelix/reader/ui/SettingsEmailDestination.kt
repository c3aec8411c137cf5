package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.settings.SettingsEmailPreviewScreen

/**
 * Implemented as a composable content lambda so it can be passed where navigation expects one. The
 * scope and entry are never read.
 */
class SettingsEmailDestination(private val navController: NavHostController) :
    @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Login pushes the email settings route on top of this preview, so back from there returns
        // here.
        SettingsEmailPreviewScreen(onBack = { navController.popBackStack() }, onLogin = { navController.navigate(Screen.SettingsEmail.route) })
    }
}
