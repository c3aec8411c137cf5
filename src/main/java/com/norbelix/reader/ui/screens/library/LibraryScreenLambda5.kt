package com.norbelix.reader.ui.screens.library

import androidx.compose.runtime.Composer

// Forwards the captured arguments together with the composer to libraryScreenBody.
internal class LibraryScreenLambda5(
    private val count: Int,
    private val layout: LibraryLayout,
    private val selectedCategory: String?,
    private val selectedDifficulty: String?,
    private val selectedTab: Int,
    private val onSearchClick: Function0<Unit>,
    private val onToggleLayout: Function0<Unit>,
    private val onTabSelected: Function1<Int, Unit>,
    private val onCategorySelected: Function1<String?, Unit>,
    private val onDifficultySelected: Function1<String, Unit>,
    private val onClearCategory: Function0<Unit>,
    private val onClearDifficulty: Function0<Unit>,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Argument order must match libraryScreenBody's parameters. changedFlags and defaultFlags are
     * fixed when this object is built, while composer and changed come fresh from each call.
     */
    override operator fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        libraryScreenBody(
            count,
            layout,
            selectedCategory,
            selectedDifficulty,
            selectedTab,
            onSearchClick,
            onToggleLayout,
            onTabSelected,
            onCategorySelected,
            onDifficultySelected,
            onClearCategory,
            onClearDifficulty,
            changedFlags,
            defaultFlags,
            composer,
            changed,
        )
    }
}
