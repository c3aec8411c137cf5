/*
 * Shows the member agreement screen, whose only callback pops the back stack; the scope and entry
 * are not read.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.screens.membership.MemberAgreementScreen

/**
 * Holds the controller so that back can pop the stack.
 */
class MemberAgreementDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MemberAgreementScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
