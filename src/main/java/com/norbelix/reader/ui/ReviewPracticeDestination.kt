/*
 * Shows the review practice screen as a navigation destination whose only action, back, pops the
 * top entry off the controller's back stack.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.screens.vocabulary.ReviewPracticeScreen

class ReviewPracticeDestination(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        ReviewPracticeScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
