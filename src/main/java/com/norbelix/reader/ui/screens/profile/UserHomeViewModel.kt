/*
 * Drives a user's home page: it works out which user to show, shows that user's locally cached
 * profile at once, then replaces it with profile, stats, shelf, posts and achievements fetched
 * from the server. It also works out whether the page is the viewer's own, the follow relation and
 * the block status, and it handles follow, unfollow and block actions. All screen data lives in
 * one state flow, and every step writes a modified copy of the current value. loadUserData must
 * run first because it sets the viewed user ID, and loadFromServer, the follow actions and
 * blockUser return early until that ID exists.
 */
package com.norbelix.reader.ui.screens.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.UserDao
import com.norbelix.reader.data.model.Achievement
import com.norbelix.reader.data.model.FollowStatusType
import com.norbelix.reader.data.model.User
import com.norbelix.reader.data.model.UserBook
import com.norbelix.reader.data.model.getUserFriendlyMessage
import com.norbelix.reader.data.repository.ReportRepository
import com.norbelix.reader.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * 用户主页 ViewModel
 *
 * - 本地缓存优先 + 服务端刷新策略
 * - 关注/取关、拉黑
 * - 书架/动态/成就 三类内容管理
 */
@HiltViewModel
class UserHomeViewModel @Inject constructor(
    private val userApi: UserApi,
    private val userDao: UserDao,
    private val preferencesDataStore: PreferencesDataStore,
    private val userRepository: UserRepository,
    private val reportRepository: ReportRepository,
    private val json: Json
) : ViewModel() {

    companion object {
        private const val TAG = "UserHomeViewModel"
    }

    /**
     * Every update reads the current value and writes back a copy with some fields changed, so
     * fields set by other coroutines survive unless a later copy overwrites them.
     */
    private val _uiState = MutableStateFlow(UserHomeUiState())
    val uiState: StateFlow<UserHomeUiState> = _uiState.asStateFlow()

    /** 当前查看的用户 ID */
    private var currentUserId: Long? = null

    /** 本地缓存收集任务 */
    private var cacheJob: Job? = null

    /**
     * 解析有效 userId：显式传入 > preferences > userInfo
     */
    private suspend fun resolveUserId(explicitUserId: String?): Long? {
        // A non-numeric explicit ID such as "abc" is not an error here; it falls through to the
        // stored login ID, so a bad argument shows the logged-in user's page.
        explicitUserId?.toLongOrNull()?.let { return it }
        preferencesDataStore.getUserId().first()?.toLongOrNull()?.let { return it }
        // The last fallback decodes the stored user JSON; a decode failure is logged and treated
        // like having no logged-in user.
        return try {
            val userInfoJson = preferencesDataStore.getUserInfo().first()
            if (userInfoJson == null) null
            else json.decodeFromString<User>(userInfoJson).id
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse userInfo from JSON", e)
            null
        }
    }

    /**
     * 加载用户数据
     *
     * @param userId 可选用户 ID。null 时查看当前登录用户主页
     */
    fun loadUserData(userId: String? = null) {
        viewModelScope.launch {
            val effectiveUserId = resolveUserId(userId)
            // The state is replaced outright rather than copied, so any user data shown earlier is
            // discarded along with the loading flag.
            if (effectiveUserId == null) {
                _uiState.value = UserHomeUiState(isLoading = false, error = "请先登录")
                return@launch
            }
            // Set before the child coroutines start, because loadFromServer, checkOwnProfile and
            // updateFollowStatus all read this field instead of taking the ID as a parameter.
            currentUserId = effectiveUserId

            // Loading is cleared at once; the cache and the server fill in content as they arrive.
            _uiState.value = _uiState.value.copy(isLoading = false)

            // 优先从本地缓存加载
            cacheJob?.cancel()
            // The previous collector is cancelled first, so after switching users the old user's
            // cache rows cannot overwrite the new page. Only non-null rows are applied, with the
            // counts set to 0 and the phone left blank.
            cacheJob = launch {
                userRepository.getUserData(effectiveUserId).collectLatest { localUser ->
                    if (localUser != null) {
                        _uiState.value = _uiState.value.copy(
                            user = User(
                                id = localUser.id,
                                phone = "",
                                username = localUser.username,
                                avatar = localUser.avatarUrl,
                                bio = localUser.bio,
                                readingTimeTotal = localUser.totalReadingTime,
                                likesCount = 0,
                                followingCount = 0,
                                followerCount = 0,
                            )
                        )
                    }
                }
            }

            // 查询是否是自己的主页 + 关注状态
            viewModelScope.launch {
                // Ownership is set first; the follow and block checks run only when a login ID
                // exists and differs from the viewed ID.
                checkOwnProfile()
                val loginUserId = resolveUserId(null)
                if (loginUserId != null && effectiveUserId != loginUserId) {
                    updateFollowStatus()
                    checkBlockStatus(effectiveUserId, loginUserId)
                }
            }

            // 从服务端刷新最新数据
            viewModelScope.launch {
                // Runs alongside the block check, so the block guard in loadFromServer may still
                // read false at this point; the re-check before writing and the list clearing in
                // checkBlockStatus cover either order.
                loadFromServer()
            }
        }
    }

    /** 切换主 Tab */
    fun switchTab(tab: UserTab) {
        _uiState.value = _uiState.value.copy(activeTab = tab)
    }

    /** 切换书籍子 Tab */
    fun switchBookSubTab(subTab: BookSubTab) {
        _uiState.value = _uiState.value.copy(bookSubTab = subTab)
    }

    /** 清除错误信息 */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    /** 清除 Snackbar 消息 */
    fun clearSnackbar() {
        _uiState.value = _uiState.value.copy(snackbarMessage = null)
    }

    /**
     * 从服务端加载完整数据
     */
    fun loadFromServer() {
        // Does nothing until loadUserData has resolved an ID.
        val userId = currentUserId ?: return

        // Nothing is fetched for a user the viewer has blocked.
        if (_uiState.value.isBlockedByMe) return

        viewModelScope.launch {
            try {
                // The five requests run one after another. An exception in any of them skips the
                // state write, keeps whatever is shown and only posts a snackbar message.
                val userRes = userApi.getUserProfile(userId.toString())
                val statsRes = userApi.getUserStats(userId.toString())
                val booksRes = userApi.getUserShelf(userId.toString())
                val postsRes = userApi.getUserPosts(userId.toString(), null, 50)
                val achievementsRes = userApi.getUserAchievements(userId.toString())

                // A response that is not OK, or has no data, becomes null or an empty list instead
                // of failing the whole load. Only a missing profile sets the error text.
                val user = if (userRes.isOk && userRes.data != null) userRes.data else null
                val stats = if (statsRes.isOk && statsRes.data != null) statsRes.data else null
                val userBooks = if (booksRes.isOk && booksRes.data != null) booksRes.data else emptyList()
                val posts = if (postsRes.isOk && postsRes.data?.posts != null) postsRes.data.posts else emptyList()
                val achievements = if (achievementsRes.isOk && achievementsRes.data != null) achievementsRes.data else emptyList()

                // Read again after the requests, because the block check may have finished while
                // they were running.
                val blocked = _uiState.value.isBlockedByMe
                // The user field is written even when null, so a failed profile request also
                // clears the cached user.
                _uiState.value = _uiState.value.copy(
                    user = user,
                    userStats = stats,
                    userBooks = if (blocked) emptyList() else userBooks,
                    userPosts = if (blocked) emptyList() else posts,
                    achievements = if (blocked) emptyList() else achievements,
                    error = if (user == null) "加载用户信息失败" else null
                )
            } catch (e: Exception) {
                Log.e(TAG, "加载用户数据失败", e)
                _uiState.value = _uiState.value.copy(snackbarMessage = e.getUserFriendlyMessage())
            }
        }
    }

    /**
     * 获取过滤后的书籍列表
     */
    val filteredBooks: List<UserBook>
        get() {
            // Computed from the current state each time it is read; it does not update by itself.
            // Favorite holds unfinished books and Finished holds finished ones.
            val state = _uiState.value
            return when (state.bookSubTab) {
                is BookSubTab.Favorite -> state.userBooks.filter { !it.isFinished }
                is BookSubTab.Finished -> state.userBooks.filter { it.isFinished }
            }
        }

    /**
     * 获取已解锁的成就
     */
    val unlockedAchievements: List<Achievement>
        get() = _uiState.value.achievements.filter { it.isUnlocked }

    /**
     * 格式化数字
     */
    fun formatNumber(num: Int): String = when {
        // One decimal place with the default locale: 1_234_567 gives "1.2M", 1_500 gives "1.5k",
        // and 999 stays "999".
        num >= 1_000_000 -> "%.1fM".format(num / 1_000_000.0)
        num >= 1_000 -> "%.1fk".format(num / 1_000.0)
        else -> num.toString()
    }

    /**
     * 格式化阅读时长
     */
    fun formatReadingTime(seconds: Long): String {
        // Integer division drops partial hours: 7_199 seconds gives "1h". 3_600_000 seconds is
        // 1_000 hours and gives "1.0k h".
        val hours = seconds / 3600
        return when {
            hours >= 1000 -> "%.1fk h".format(hours / 1000.0)
            else -> "${hours}h"
        }
    }

    /**
     * 获取统计数据列表
     */
    fun getStatsData(): List<Pair<String, String>> {
        // Returns no rows until a user has been loaded from the cache or the server.
        val user = _uiState.value.user ?: return emptyList()
        return listOf(
            "阅读时长" to formatReadingTime(user.readingTimeTotal),
            "获得点赞" to formatNumber(user.likesCount),
            "关注" to formatNumber(user.followingCount),
            "粉丝" to formatNumber(user.followerCount)
        )
    }

    /**
     * 检查是否是当前登录用户的主页（无法解析登录用户时视为自己的主页）
     */
    private suspend fun checkOwnProfile() {
        val viewedUserId = currentUserId ?: return
        // If no login ID can be resolved, the page counts as the viewer's own.
        val loginUserId = resolveUserId(null)
        _uiState.value = _uiState.value.copy(
            isOwnProfile = loginUserId == null || viewedUserId == loginUserId
        )
    }

    /**
     * 统一设置关注状态
     */
    private fun setFollowState(isFollowing: Boolean, isFollowed: Boolean) {
        // Both directions true gives MUTUAL, one direction gives FOLLOWING or FOLLOWED, and
        // neither gives NONE.
        val status = when {
            isFollowing && isFollowed -> FollowStatusType.MUTUAL
            isFollowing -> FollowStatusType.FOLLOWING
            isFollowed -> FollowStatusType.FOLLOWED
            else -> FollowStatusType.NONE
        }
        Log.d(TAG, "setFollowState: isFollowing=$isFollowing isFollowed=$isFollowed → $status")
        _uiState.value = _uiState.value.copy(
            followStatus = status,
            isFollowing = isFollowing,
            isFollowed = isFollowed
        )
    }

    /**
     * 关注用户
     */
    fun followUser() {
        Log.d(TAG, "followUser clicked, isLoadingFollow=${_uiState.value.isLoadingFollow}")
        // Checked before launching and again after resolving the login ID, because that lookup
        // suspends and a second tap could start a request in between.
        if (_uiState.value.isLoadingFollow) return
        viewModelScope.launch {
            val currentUser = resolveUserId(null) ?: return@launch
            val targetId = currentUserId ?: return@launch
            if (currentUser == targetId) return@launch
            if (_uiState.value.isLoadingFollow) return@launch

            // Saved so a failed request can restore the exact earlier relation.
            val prevFollowing = _uiState.value.isFollowing
            val prevFollowed = _uiState.value.isFollowed

            _uiState.value = _uiState.value.copy(isLoadingFollow = true)
            // Optimistic update: the button shows the followed state before the server answers.
            setFollowState(true, prevFollowed)

            try {
                val response = userApi.followUser(currentUser, targetId)
                Log.d(TAG, "followUser response: code=${response.code} msg=${response.message}")
                // Only code 200 counts as success, and on success the follower count shown goes up
                // by one.
                if (response.code == 200) {
                    _uiState.value.user?.let { user ->
                        _uiState.value = _uiState.value.copy(
                            user = user.copy(followerCount = user.followerCount + 1),
                        )
                    }
                } else {
                    // Any other code rolls back to the saved relation and shows the server
                    // message, or a default one.
                    setFollowState(prevFollowing, prevFollowed)
                    _uiState.value = _uiState.value.copy(
                        snackbarMessage = response.message ?: "关注失败"
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "关注失败", e)
                setFollowState(prevFollowing, prevFollowed)
                _uiState.value = _uiState.value.copy(snackbarMessage = e.getUserFriendlyMessage())
            } finally {
                // Runs on success, rejection and exception alike, so the button never stays
                // locked.
                _uiState.value = _uiState.value.copy(isLoadingFollow = false)
            }
        }
    }

    /**
     * 取消关注
     */
    fun unfollowUser() {
        Log.d(TAG, "unfollowUser clicked, isLoadingFollow=${_uiState.value.isLoadingFollow}")
        if (_uiState.value.isLoadingFollow) return
        viewModelScope.launch {
            val currentUser = resolveUserId(null) ?: return@launch
            val targetId = currentUserId ?: return@launch
            if (currentUser == targetId) return@launch
            if (_uiState.value.isLoadingFollow) return@launch

            val prevFollowing = _uiState.value.isFollowing
            val prevFollowed = _uiState.value.isFollowed

            _uiState.value = _uiState.value.copy(isLoadingFollow = true)
            // Optimistic unfollow keeps the other side's relation as it was.
            setFollowState(false, prevFollowed)

            try {
                val response = userApi.unfollowUser(currentUser, targetId)
                Log.d(TAG, "unfollowUser response: code=${response.code} msg=${response.message}")
                // Only code 200 counts as success; other codes roll back below.
                if (response.code == 200) {
                    _uiState.value.user?.let { user ->
                        _uiState.value = _uiState.value.copy(
                            user = user.copy(followerCount = (user.followerCount - 1).coerceAtLeast(0)),
                        )
                    }
                } else {
                    setFollowState(prevFollowing, prevFollowed)
                    _uiState.value = _uiState.value.copy(
                        snackbarMessage = response.message ?: "取消关注失败"
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "取消关注失败", e)
                setFollowState(prevFollowing, prevFollowed)
                _uiState.value = _uiState.value.copy(snackbarMessage = e.getUserFriendlyMessage())
            } finally {
                // Always releases the follow lock, as in followUser.
                _uiState.value = _uiState.value.copy(isLoadingFollow = false)
            }
        }
    }

    /**
     * 更新关注状态
     */
    private suspend fun updateFollowStatus() {
        // Both IDs must be known; otherwise the relation is left unchanged.
        val currentUser = resolveUserId(null) ?: return
        val targetId = currentUserId ?: return
        try {
            // The viewed user's ID is passed first and the login ID second.
            val response = userApi.getRelationStatus(targetId, currentUser)
            Log.d(TAG, "updateFollowStatus: isOk=${response.isOk} data=${response.data}")
            if (response.isOk && response.data != null) {
                val status = response.data
                // The relation is also copied into the user's own isFollowing flag. Errors are
                // only logged, so the page keeps the relation it had.
                setFollowState(status.isFollowing, status.isFollowed)
                _uiState.value = _uiState.value.copy(
                    user = _uiState.value.user?.copy(isFollowing = status.isFollowing)
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "更新关注状态失败", e)
        }
    }

    /**
     * 检查拉黑状态
     */
    private suspend fun checkBlockStatus(targetUserId: Long, loginUserId: Long) {
        try {
            val status = reportRepository.checkBlockStatus(targetUserId)
            // The loading flag clears on both outcomes.
            val state = _uiState.value.copy(
                isBlockedByMe = status.iBlockedThem,
                isBlockedLoading = false
            )
            // When the viewer has blocked this user, content lists that were already loaded are
            // emptied, to match the guard in loadFromServer.
            if (status.iBlockedThem) {
                _uiState.value = state.copy(
                    userBooks = emptyList(),
                    userPosts = emptyList(),
                    achievements = emptyList()
                )
            } else {
                _uiState.value = state
            }
        } catch (e: Exception) {
            Log.e(TAG, "检查拉黑状态失败", e)
            // On failure, isBlockedByMe keeps its previous value.
            _uiState.value = _uiState.value.copy(isBlockedLoading = false)
        }
    }

    /**
     * 拉黑用户
     */
    fun blockUser() {
        val targetUserId = currentUserId ?: return
        // Set before launching so the UI can show progress at once. Both outcomes below clear it.
        _uiState.value = _uiState.value.copy(isBlocking = true)
        viewModelScope.launch {
            try {
                reportRepository.blockUser(targetUserId)
                _uiState.value = _uiState.value.copy(
                    snackbarMessage = "已拉黑该用户",
                    isBlocking = false
                )
            } catch (e: Exception) {
                Log.e(TAG, "拉黑失败", e)
                _uiState.value = _uiState.value.copy(
                    snackbarMessage = e.message ?: "拉黑失败",
                    isBlocking = false
                )
            }
        }
    }
}
