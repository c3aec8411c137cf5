/*
 * Shows the email-binding screen as a navigation destination and turns its back and help callbacks
 * into calls on one NavHostController.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.settings.BindEmailScreen

class BindEmailDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Help is pushed on top of this entry, so going back from help returns here.
        BindEmailScreen(onBack = { navController.popBackStack() }, onHelp = { navController.navigate(Screen.Help.route) })
    }
}
