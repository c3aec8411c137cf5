package com.norbelix.reader.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.norbelix.reader.data.model.User

/**
 * List item for the profile header. The user and the uiState flags are fixed when the item is
 * built, while stats and achievements are read from the view model each time it composes.
 */
internal class UserProfileItem(
    private val user: User,
    private val viewModel: UserHomeViewModel,
    private val textColor: Color,
    private val secondaryTextColor: Color,
    private val surfaceColor: Color,
    private val isDark: Boolean,
    private val uiState: UserHomeUiState,
    private val onEditProfile: () -> Unit
) {
    @Composable
operator fun invoke(scope: LazyItemScope) {
        UserProfileSection(
            user = user,
            statsData = viewModel.statsData,
            unlockedAchievements = viewModel.unlockedAchievements,
            textColor = textColor,
            secondaryTextColor = secondaryTextColor,
            surfaceColor = surfaceColor,
            isDark = isDark,
            isOwnProfile = uiState.isOwnProfile,
            onEditProfile = onEditProfile,
            followStatus = uiState.followStatus,
            isLoadingFollow = uiState.isLoadingFollow,
            onFollow = { viewModel.followUser() },
            onUnfollow = { viewModel.unfollowUser() },
            isBlockedByMe = uiState.isBlockedByMe
        )
    }
}
