/*
 * Adapts the settings screen to a navigation destination by turning each of its menu callbacks
 * into a call on the held controller. Back pops the stack. Every other callback pushes the fixed
 * route string of one Screen entry, so the opened page sits above settings on the stack.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen

/**
 * 设置路由适配
 */
class SettingsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // None of these routes take arguments. They use each entry's .route value directly rather
        // than a createRoute builder.
        com.norbelix.reader.ui.screens.settings.SettingsScreen(
            onBack = { navController.popBackStack() },
            onSecurity = { navController.navigate(Screen.SettingsSecurity.route) },
            onNotifications = { navController.navigate(Screen.Notifications.route) },
            onPreferences = { navController.navigate(Screen.SettingsPreferences.route) },
            onPrivacyPolicy = { navController.navigate(Screen.PrivacyPolicy.route) },
            onUserAgreement = { navController.navigate(Screen.UserAgreement.route) },
            onAbout = { navController.navigate(Screen.About.route) },
            onCheckUpdate = { navController.navigate(Screen.CheckUpdate.route) },
            onPassword = { navController.navigate(Screen.SettingsPassword.route) },
            onHelp = { navController.navigate(Screen.Help.route) },
            onBlacklist = { navController.navigate(Screen.Blacklist.route) },
            onTopicBlock = { navController.navigate(Screen.TopicBlock.route) }
        )
    }
}
