/*
 * Defines two fade transitions, a route set for tracking preloaded pages, and a composable that
 * looks up back stack entries for every listed route except the current one, once per saved state.
 */
package com.norbelix.reader.ui.performance

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavController

/**
 * 即时导航优化
 * 提供近乎瞬时的页面切换体验
 */
object InstantNavigation {

    /**
     * 即时切换动画 - 仅淡入淡出，无位移
     * 动画时间约 16ms（一帧）
     */
    val instantTransition: ContentTransform =
        fadeIn(animationSpec = tween(16, easing = FastOutSlowInEasing)) togetherWith
            /**
             * togetherWith runs the 16 ms fade-in and fade-out at the same time.
             */
            fadeOut(animationSpec = tween(16, easing = FastOutSlowInEasing))

    /**
     * 零动画切换 - 完全无过渡
     */
    val preloadedTransition: ContentTransform =
        fadeIn(animationSpec = tween(0)) togetherWith
            /**
             * Zero-length tweens end at once, so the content swaps with no visible fade.
             */
            fadeOut(animationSpec = tween(0))

    /**
     * 预加载状态管理
     */
    class PreloadManager {
        // This is a plain set without locking, and repeated markPreloaded calls for the same route
        // keep a single entry.
        private val preloadedPages = mutableSetOf<String>()

        fun markPreloaded(route: String) {
            preloadedPages.add(route)
        }

        fun isPreloaded(route: String): Boolean {
            return preloadedPages.contains(route)
        }

        fun clear() {
            preloadedPages.clear()
        }
    }
}

/**
 * 导航路由预加载
 */
@Composable
fun PagePreloader(
    routesToPreload: List<String>,
    currentRoute: String?,
    navController: NavController
) {
    // rememberSaveable keeps the flag across configuration changes, so the lookups run only once.
    val hasPreloaded = rememberSaveable { mutableStateOf(false) }
    
    LaunchedEffect(currentRoute) {
        if (!hasPreloaded.value) {
            routesToPreload.forEach { route ->
                if (route != currentRoute) {
                    try {
                        // This throws when the route is not on the back stack; the exception is
                        // dropped, and the returned entry is not used.
                        navController.getBackStackEntry(route)
                    } catch (e: Exception) {
                        
                    }
                }
            }
            hasPreloaded.value = true
        }
    }
}
