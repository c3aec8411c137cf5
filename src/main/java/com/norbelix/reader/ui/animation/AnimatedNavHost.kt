/*
 * Defines the page transitions for forward and back navigation, plus a NavHost wrapper that
 * applies them. All four share one 280 ms tween and pair a horizontal slide with a fade. Going
 * forward, the new page starts a full width to the right while the old one drifts a third of the
 * width left; going back reverses this. On a 1080 px wide screen, a pushed page enters from x =
 * 1080 and the covered page ends at x = -360, then slides back in from -360 on pop.
 */
package com.norbelix.reader.ui.animation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

// 基础进入/退出的转场动画
private const val TRANSITION_DURATION = 280

/**
 * 进入动画：从右侧滑入
 */
val enterSlideIn: AnimatedContentTransitionScope<*>.() -> EnterTransition = {
    slideInHorizontally(
        initialOffsetX = { fullWidth -> fullWidth },
        animationSpec = tween(durationMillis = TRANSITION_DURATION)
    ) + fadeIn(animationSpec = tween(durationMillis = TRANSITION_DURATION))
}

/**
 * 退出动画：向左侧滑出(被新页面覆盖)
 */
val exitSlideOut: AnimatedContentTransitionScope<*>.() -> ExitTransition = {
    slideOutHorizontally(
        targetOffsetX = { fullWidth -> -fullWidth / 3 },
        animationSpec = tween(durationMillis = TRANSITION_DURATION)
    ) + fadeOut(animationSpec = tween(durationMillis = TRANSITION_DURATION))
}

/**
 * 返回进入动画：从左侧滑入(滑回原页面)
 */
val popEnterSlideIn: AnimatedContentTransitionScope<*>.() -> EnterTransition = {
    slideInHorizontally(
        initialOffsetX = { fullWidth -> -fullWidth / 3 },
        animationSpec = tween(durationMillis = TRANSITION_DURATION)
    ) + fadeIn(animationSpec = tween(durationMillis = TRANSITION_DURATION))
}

/**
 * 返回退出动画：向右侧滑出(滑出消失)
 */
val popExitSlideOut: AnimatedContentTransitionScope<*>.() -> ExitTransition = {
    slideOutHorizontally(
        targetOffsetX = { fullWidth -> fullWidth },
        animationSpec = tween(durationMillis = TRANSITION_DURATION)
    ) + fadeOut(animationSpec = tween(durationMillis = TRANSITION_DURATION))
}

/**
 * 带动画的 NavHost
 * 通过 animatedComposable 注册的路由，跳转和返回都带滑动动画
 */
@Composable
fun AnimatedNavHost(
    navController: NavHostController,
    startDestination: String,
    modifier: Modifier = Modifier,
    builder: AnimatedNavHostScope.() -> Unit
) {
    // The builder lambda runs with NavGraphBuilder as receiver; wrapping it in
    // AnimatedNavHostScopeImpl gives the caller's routes the transitions above through
    // animatedComposable.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier,
        builder = {
            builder(AnimatedNavHostScopeImpl(this))
        }
    )
}
