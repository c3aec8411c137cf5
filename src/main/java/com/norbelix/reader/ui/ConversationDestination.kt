/*
 * Shows the conversation screen for the user id in the entry's arguments, and its back callback
 * pops the stack.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norbelix.reader.ui.screens.message.ConversationScreen

class ConversationDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Bundle.getLong yields 0 for a missing key, so the early return, which draws nothing,
        // only happens when the arguments bundle is null.
        val userId = entry.arguments?.getLong("userId") ?: return
        ConversationScreen(
            userId = userId,
            onBack = { navController.popBackStack() }
        )
    }
}
