/*
 * Hosts PrivacyPolicyScreen as a navigation destination, mapping back to popping the stack and the
 * help action to pushing the help route.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.settings.PrivacyPolicyScreen

/** Privacy policy screen. */
class PrivacyPolicyEntry(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Help is pushed above the policy, so returning from help lands back here.
        PrivacyPolicyScreen(
            onBack = { navController.popBackStack() },
            onHelpClick = { navController.navigate(Screen.Help.route) },
        )
    }
}
