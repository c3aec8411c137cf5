/*
 * Shows the membership screen and maps its three callbacks to navigation. Back pops the stack, and
 * the other two push the fixed OrderHistory and MemberAgreement routes, which take no arguments
 * from this entry.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.navigation.Screen
import com.norbelix.reader.ui.screens.membership.MembershipScreen

class MembershipDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MembershipScreen(
            onBack = { navController.popBackStack() },
            onOrderHistory = { navController.navigate(Screen.OrderHistory.route) },
            onMemberAgreement = { navController.navigate(Screen.MemberAgreement.route) }
        )
    }
}
