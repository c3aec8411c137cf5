package com.norbelix.reader.ui.screens.profile

import com.norbelix.reader.data.model.UserDomain

/**
 * 个人中心页面状态
 */
data class ProfileUiState(
    val user: UserDomain? = null,
    val stats: ProfileStats? = null,
    val error: String? = null,
    val isLoading: Boolean = true,
    /** 刷新中（区别于首次加载） */
    val isRefreshing: Boolean = false,
    val isEditingBio: Boolean = false,
    val isSynced: Boolean = false,
    val isCacheStale: Boolean = false,
    val cacheWarning: String? = null,
    /** 通过 Snackbar 展示的提示消息 */
    val snackbarMessage: String? = null
)
