/*
 * Supplies the login destination's composable body. A successful login goes to the library, and
 * the agreement and policy links open their own screens.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.login.LoginScreen

class LoginContent(
    private val navController: NavHostController,
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
        LoginScreen(
            onLoginSuccess = {
                navController.navigate(Screen.Library.route) {
                    // Inclusive removes Login itself along with anything above it. Pressing back
                    // from Library therefore cannot return to the login screen.
                    popUpTo(Screen.Login.route) { inclusive = true }
                }
            },
            onUserAgreement = { navController.navigate(Screen.UserAgreement.route) },
            onPrivacyPolicy = { navController.navigate(Screen.PrivacyPolicy.route) },
        )
    }
}
