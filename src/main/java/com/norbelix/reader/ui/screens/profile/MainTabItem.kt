package com.norbelix.reader.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * List item for the tab row. activeTab is fixed by the uiState given at construction.
 */
internal class MainTabItem(
    private val uiState: UserHomeUiState,
    private val viewModel: UserHomeViewModel,
    private val textColor: Color,
    private val secondaryTextColor: Color,
    private val surfaceColor: Color,
    private val isDark: Boolean
) {
    @Composable
operator fun invoke(scope: LazyItemScope) {
        MainTabSection(
            activeTab = uiState.activeTab,
            onTabSelected = { viewModel.switchTab(it) },
            textColor = textColor,
            secondaryTextColor = secondaryTextColor,
            surfaceColor = surfaceColor,
            isDark = isDark
        )
    }
}
