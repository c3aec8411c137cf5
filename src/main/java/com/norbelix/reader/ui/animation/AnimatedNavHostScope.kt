/*
 * Declares the one call AnimatedNavHost builders use to register routes.
 */
package com.norbelix.reader.ui.animation

import androidx.compose.runtime.Composable

/**
 * 带动画的 NavHost Scope
 */
interface AnimatedNavHostScope {
    fun animatedComposable(route: String, content: @Composable () -> Unit)
}
