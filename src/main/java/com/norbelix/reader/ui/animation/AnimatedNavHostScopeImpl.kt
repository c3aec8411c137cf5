/*
 * Adapts a navigation-compose graph builder to AnimatedNavHostScope: each animatedComposable call
 * registers a destination with the four slide-and-fade transitions from AnimatedNavHost.kt.
 */
package com.norbelix.reader.ui.animation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable as navComposable

class AnimatedNavHostScopeImpl(
    private val navGraphBuilder: androidx.navigation.NavGraphBuilder
) : AnimatedNavHostScope {
    /**
     * Every route gets the same four transitions; no route can choose its own.
     */
    override fun animatedComposable(route: String, content: @Composable () -> Unit) {
        navGraphBuilder.composable(
            route,
            { enterSlideIn() },
            { exitSlideOut() },
            { popEnterSlideIn() },
            { popExitSlideOut() },
            { content() }
        )
    }

    /**
     * This private extension is also named composable, so the library function is imported as
     * navComposable to keep the two apart. content takes no parameters, so the
     * AnimatedContentScope and back-stack entry that navigation-compose supplies are dropped, and
     * screens registered here get no route arguments from this call.
     */
    private fun NavGraphBuilder.composable(
        route: String,
        enterTransitions: AnimatedContentTransitionScope<*>.() -> EnterTransition,
        exitTransitions: AnimatedContentTransitionScope<*>.() -> ExitTransition,
        popEnterTransitions: AnimatedContentTransitionScope<*>.() -> EnterTransition,
        popExitTransitions: AnimatedContentTransitionScope<*>.() -> ExitTransition,
        content: @Composable () -> Unit
    ) {
        // 注册到 navigation-compose 的路由图
        navComposable(
            route = route,
            enterTransition = { enterTransitions() },
            exitTransition = { exitTransitions() },
            popEnterTransition = { popEnterTransitions() },
            popExitTransition = { popExitTransitions() },
            content = { content() }
        )
    }
}
