/*
 * Wraps AboutScreen as a navigation destination whose three callbacks act on the shared
 * NavHostController's back stack.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.settings.AboutScreen

/** About screen with navigation to privacy policy and user agreement. */
class AboutEntry(private val navController: NavHostController) {
    /**
     * As an extension on AnimatedContentScope, this can only be called inside an animated content
     * block such as a NavHost destination.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Privacy policy and user agreement are pushed above About, so popping from either screen
        // returns here.
        AboutScreen(
            onBack = { navController.popBackStack() },
            onPrivacyPolicy = { navController.navigate(Screen.PrivacyPolicy.route) },
            onUserAgreement = { navController.navigate(Screen.UserAgreement.route) },
        )
    }
}
