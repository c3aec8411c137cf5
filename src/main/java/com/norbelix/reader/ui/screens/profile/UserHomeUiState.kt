/*
 * Holds everything the profile home screen renders as one immutable value: the loaded user, stats,
 * books, posts and achievements, the selected tab and book sub-tab, one-off messages, and the
 * follow and block flags.
 */
package com.norbelix.reader.ui.screens.profile

import com.norbelix.reader.data.model.Achievement
import com.norbelix.reader.data.model.FollowStatusType
import com.norbelix.reader.data.model.Post
import com.norbelix.reader.data.model.User
import com.norbelix.reader.data.model.UserBook
import com.norbelix.reader.data.model.UserStats

/**
 * The defaults describe the state before anything arrives: loading on, own profile, Books tab with
 * the Favorite sub-tab, no user or stats, and block status still loading.
 */
data class UserHomeUiState(
    val isLoading: Boolean = true,
    val user: User? = null,
    val userStats: UserStats? = null,
    val userBooks: List<UserBook> = emptyList(),
    val userPosts: List<Post> = emptyList(),
    val achievements: List<Achievement> = emptyList(),
    val activeTab: UserTab = UserTab.Books,
    val bookSubTab: BookSubTab = BookSubTab.Favorite,
    val error: String? = null,
    val snackbarMessage: String? = null,
    // Following/Follower data
    val isOwnProfile: Boolean = true,
    val followStatus: FollowStatusType = FollowStatusType.NONE,
    val isFollowing: Boolean = false,
    val isFollowed: Boolean = false,
    val isLoadingFollow: Boolean = false,
    // 拉黑状态
    val isBlocking: Boolean = false,
    val isBlockedByMe: Boolean = false,
    val isBlockedLoading: Boolean = true,
)
