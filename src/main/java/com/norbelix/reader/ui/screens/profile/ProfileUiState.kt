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
    /** 最近一次蓝思测试值（DataStore 缓存），无结果时为 null */
    val lexile: Int? = null,
    /** 通过 Snackbar 展示的提示消息 */
    val snackbarMessage: String? = null
)
