/*
 * Keeps fourteen values fixed at construction. Each call with a Composer and an Int passes those
 * values in declaration order to readerScreenLambda19, followed by the two arguments. The
 * callbacks use star projections, so their parameter and result types are not checked here. The
 * changed values are forwarded unchanged.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController

/**
 * The opt-in is needed because SharedTransitionScope belongs to Compose's experimental shared
 * transition API.
 */
@OptIn(androidx.compose.animation.ExperimentalSharedTransitionApi::class)
class ReaderScreenLambda19(
    val title: String,
    val onBack: Function0<*>,
    val onChapterSelect: Function1<*, *>,
    val onSearch: Function0<*>,
    val onPageChange: Function1<*, *>,
    val onFontChange: Function1<*, *>,
    val onMenu: Function0<*>,
    val onSettings: Function0<*>,
    val navController: NavHostController,
    val sharedTransitionScope: SharedTransitionScope,
    val animatedVisibilityScope: AnimatedVisibilityScope,
    val changed: Int,
    val changed1: Int,
    val changed2: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p0: Composer, p1: Int) = readerScreenLambda19(title,onBack,onChapterSelect,onSearch,onPageChange,onFontChange,onMenu,onSettings
    , navController,sharedTransitionScope,animatedVisibilityScope,changed,changed1,changed2,  p0,
    p1)
}
