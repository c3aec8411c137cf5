/*
 * Shows the profile editor without reading the scope or the back-stack entry; backing out and
 * saving both pop the back stack once.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.profile.EditProfileScreen

/**
 * 编辑资料 Route（对应 Screen.EditProfile）。
 */
internal class MainScreenEditProfileRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // A successful save returns to the previous screen the same way as pressing back.
        EditProfileScreen(
            onBack = { navController.popBackStack() },
            onSaveSuccess = { navController.popBackStack() }
        )
    }
}
