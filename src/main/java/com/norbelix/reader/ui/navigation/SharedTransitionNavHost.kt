package com.norbelix.reader.ui.navigation

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

/**
 * All eight tweens share this duration and easing, so the outgoing and incoming screens finish
 * moving and fading at the same moment.
 */
private const val TRANSITION_MS = 200

/**
 * NavHost wrapped in a SharedTransitionLayout, with horizontal slide + fade transitions.
 *
 * Forward (enter):  slide from right + fade (200ms, FastOutSlowInEasing)
 * Forward (exit):   slide a third to the left + fade (200ms, FastOutSlowInEasing)
 * Pop (enter):      slide a third from the left + fade (back transition)
 * Pop (exit):       slide to right + fade (back transition)
 *
 * The [builder] receives the enclosing [SharedTransitionScope].
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun SharedTransitionNavHost(
    navController: NavHostController,
    startDestination: String,
    modifier: Modifier = Modifier,
    builder: NavGraphBuilder.(SharedTransitionScope) -> Unit,
) {
    // NavHost sits inside the layout so elements in different destinations share one
    // SharedTransitionScope and can be matched during a transition; builder receives that scope
    // via this@SharedTransitionLayout.
    SharedTransitionLayout(modifier = modifier) {
        // Exit and pop-enter move only a third of the width: on a 1080px screen the new screen
        // slides in 1080px while the old one shifts 360px left, and going back reverses both
        // motions.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            enterTransition = {
                // Forward navigation: slide from right + fade in
                slideInHorizontally(
                    initialOffsetX = { fullWidth -> fullWidth },
                    animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing),
                ) + fadeIn(
                    initialAlpha = 0f,
                    animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing),
                )
            },
            exitTransition = {
                // Forward navigation: slide to left + fade out
                slideOutHorizontally(
                    targetOffsetX = { fullWidth -> -fullWidth / 3 },
                    animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing),
                ) + fadeOut(
                    targetAlpha = 0f,
                    animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing),
                )
            },
            popEnterTransition = {
                // Pop (back) enter: slide from left + fade in
                slideInHorizontally(
                    initialOffsetX = { fullWidth -> -fullWidth / 3 },
                    animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing),
                ) + fadeIn(
                    initialAlpha = 0f,
                    animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing),
                )
            },
            popExitTransition = {
                // Pop (back) exit: slide to right + fade out
                slideOutHorizontally(
                    targetOffsetX = { fullWidth -> fullWidth },
                    animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing),
                ) + fadeOut(
                    targetAlpha = 0f,
                    animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing),
                )
            },
            builder = {
                val sharedTransitionScope = this@SharedTransitionLayout
                builder(sharedTransitionScope)
            },
        )
    }
}
