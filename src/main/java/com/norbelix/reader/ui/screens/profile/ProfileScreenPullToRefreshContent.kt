package com.norbelix.reader.ui.screens.profile

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * 下拉刷新容器
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel,
    onUserHomeClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onStatsClick: () -> Unit,
    onMembershipClick: () -> Unit,
    onReviewsClick: () -> Unit,
    onNotesClick: () -> Unit,
    onLogout: () -> Unit,
    onMessagesClick: () -> Unit,
    onHelpClick: () -> Unit,
    onEditProfileClick: () -> Unit,
    onLexileTestClick: () -> Unit,
    onHighlightsClick: () -> Unit,
) {
    // These flows are collected only while the lifecycle is at least STARTED, so updates emitted
    // in the background show up on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Reading .value here still subscribes this composable, so it recomposes whenever the count
    // changes.
    val unreadMessageCount = viewModel.unreadMessageCount.collectAsStateWithLifecycle().value
    val isRefreshing by viewModel.isRefreshing.collectAsStateWithLifecycle()

    // The indicator stays visible while isRefreshing is true, so refreshUserData must eventually
    // set it back to false or the spinner never goes away.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = { viewModel.refreshUserData() },
    ) {
        ProfileContent(
            uiState = uiState,
            onMessagesClick = onMessagesClick,
            unreadMessageCount = unreadMessageCount,
            onEditBioClick = {
                onEditProfileClick()
                viewModel.onEditBioClick()
            },
            onActiveDaysCardClick = onUserHomeClick,
            onStatsClick = onSettingsClick,
            onReadingStatsClick = onStatsClick,
            onMembershipClick = onMembershipClick,
            onReviewsClick = onReviewsClick,
            onNotesClick = onNotesClick,
            onShareClick = {
                // 先清除会话，再交给调用方导航
                viewModel.logout()
                onLogout()
            },
            onHelpClick = onHelpClick,
            onDismissCacheWarning = { viewModel.refreshUserData() },
            onCacheWarningClick = { viewModel.dismissCacheWarning() },
            onLexileTestClick = onLexileTestClick,
            onHighlightsClick = onHighlightsClick,
        )
    }
}
