/*
 * Three mutually exclusive screen states: loading, an error carrying a message, or loaded content.
 */
package com.norbelix.reader.ui.screens.social

import com.norbelix.reader.data.model.Post

sealed class SocialUiState {
    data object Loading : SocialUiState()
    data class Error(val message: String) : SocialUiState()
    /**
     * Discover and following lists page separately, each with its own has-more flag; defaults make
     * Success() an empty discover tab with no snackbar message.
     */
    data class Success(
        val posts: List<Post> = emptyList(),
        val followingPosts: List<Post> = emptyList(),
        val activeTab: TabType = TabType.DISCOVER,
        val likedPostIds: Set<Long> = emptySet(),
        val discoverHasMore: Boolean = true,
        val followingHasMore: Boolean = true,
        val isRefreshing: Boolean = false,
        val likeInProgressPostIds: Set<Long> = emptySet(),
        val snackbarMessage: String? = null,
        val snackbarType: SnackbarType = SnackbarType.INFO,
        val currentUserId: Long? = null
    ) : SocialUiState()
}
