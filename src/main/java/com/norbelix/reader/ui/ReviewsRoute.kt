/*
 * Adapts the reviews screen to a navigation destination: back pops the stack, and tapping a post
 * pushes that post's detail route.
 */
package com.norbelix.reader.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norbelix.reader.ui.navigation.Screen

/**
 * 我的点评路由适配
 */
class ReviewsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The tapped post id is passed to Screen.PostDetail.createRoute, so the detail entry is
        // pushed above this one.
        com.norbelix.reader.ui.screens.reviews.ReviewsScreen(
            onBack = { navController.popBackStack() },
            onPostClick = { postId ->
                navController.navigate(Screen.PostDetail.createRoute(postId))
            }
        )
    }
}
