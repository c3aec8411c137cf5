/*
 * Holds the social feed screen's state in one StateFlow that moves between Loading, Success and
 * Error. loadFeed and loadMore fetch pages for the discover or following tab. They keep each tab's
 * cursor and hasMore flag in private fields and copy those flags into every Success they build.
 * Fetched posts are written to the local cache through PostRepository, and that cache is shown
 * again when a request fails. Likes, deletes, snackbars and tab switches edit the current Success
 * with copy(), so they have no effect while the state is Loading or Error. init reads the user id
 * once and then follows the locally stored liked post ids.
 */
package com.norbelix.reader.ui.screens.social

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.entity.PostEntity
import com.norbelix.reader.data.model.Post
import com.norbelix.reader.data.model.ReportTargetType
import com.norbelix.reader.data.repository.PostRepository
import com.norbelix.reader.data.repository.ReportRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * 友荐页 ViewModel
 * 
 * 功能：
 * 1. 动态流加载与刷新（支持发现/关注两个 Tab）
 * 2. 点赞/取消点赞（支持并发控制）
 * 3. 删除动态（后端删除 + 本地同步）
 * 4. Snackbar 消息管理（支持 INFO/SUCCESS/ERROR 三种类型）
 * 5. 分页加载（基于 cursor 的无限滚动加载）
 * 6. 缓存优先策略（先显示缓存数据，缓存过期时在后台静默刷新）
 */
@HiltViewModel
class SocialViewModel @Inject constructor(
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore,
    private val postRepository: PostRepository,
    private val reportRepository: ReportRepository
) : ViewModel() {
    /**
     * Starts as Loading, and every write replaces the whole value; most methods below ignore any
     * state that is not Success.
     */
    private val _uiState = MutableStateFlow<SocialUiState>(SocialUiState.Loading)
    val uiState: StateFlow<SocialUiState> = _uiState.asStateFlow()

    /**
     * Set only by the init coroutine; until that resumes it is null, so a loadFeed run earlier
     * skips the cache and the following feed returns without fetching.
     */
    private var userId: String? = null
    /**
     * Null after a refresh reset or when the last page gave no next cursor; loadMore does nothing
     * for a tab whose cursor is null.
     */
    private var discoverCursor: Long? = null   // 发现 Tab 分页游标
    private var followingCursor: Long? = null   // 关注 Tab 分页游标
    /**
     * These fields are the values copied into each Success built by loadFeed and loadMore, while
     * copy() elsewhere keeps whatever flags the state already held.
     */
    private var discoverHasMore = true          // 发现 Tab 是否还有更多数据
    private var followingHasMore = true         // 关注 Tab 是否还有更多数据

    init {
        viewModelScope.launch {
            // first() suspends until the preferences flow emits once and takes only that value, so
            // later id changes are not seen here.
            userId = preferencesDataStore.userId.first()
            val uid = userId?.toLongOrNull()
            // 初始化时更新当前用户 ID
            (_uiState.value as? SocialUiState.Success)?.let { current ->
                if (uid != null) {
                    // At startup the state may still be Loading; loadFeed then sets the id itself.
                    _uiState.value = current.copy(currentUserId = uid)
                }
            }

            // 订阅本地点赞状态
            userId?.toLongOrNull()?.let { uid ->
                postRepository.getLikedPostIdsFlow(uid).collect { ids ->
                    val current = _uiState.value as? SocialUiState.Success
                    // collect does not return while the scope lives, so this coroutine stays
                    // suspended here; an emission that arrives while the state is Loading or Error
                    // is dropped and only the next emission reaches a Success.
                    if (current != null) {
                        _uiState.value = current.copy(likedPostIds = ids.toSet())
                    }
                }
            }
        }
    }

    /**
     * Works on the tab stored in the current Success, or DISCOVER when there is none. Example:
     * with 20 discover posts shown, loadFeed() returns at once, while loadFeed(true) clears the
     * discover cursor and fetches page one again, replacing the list.
     */
    fun loadFeed(refresh: Boolean = false) {
        val currentState = _uiState.value as? SocialUiState.Success
        val activeTab = currentState?.activeTab ?: TabType.DISCOVER
        val isDiscover = activeTab == TabType.DISCOVER
        // Without refresh, a tab that already has posts is not reloaded; paging past the first
        // page goes through loadMore.
        if (!refresh && currentState != null && (if (isDiscover) currentState.posts.isNotEmpty() else currentState.followingPosts.isNotEmpty())) return
        if (refresh) {
            if (isDiscover) { discoverCursor = null; discoverHasMore = true }
            else { followingCursor = null; followingHasMore = true }
        }
        // A tab that reported no more pages is only fetched again on refresh, because refresh set
        // its flag back to true above.
        if (!isDiscover && !followingHasMore && !refresh) return
        if (isDiscover && !discoverHasMore && !refresh) return

        // The coroutine reads the state again because it runs after the checks above; this inner
        // currentState is the snapshot that the appends further down build on.
        viewModelScope.launch {
            val currentState = _uiState.value as? SocialUiState.Success
            // Both lists and the liked IDs are kept while isRefreshing is set and any message is
            // cleared.
            _uiState.value = SocialUiState.Success(
                currentUserId = userId?.toLongOrNull(),
posts = currentState?.posts ?: emptyList(),
                followingPosts = currentState?.followingPosts ?: emptyList(),
                activeTab = activeTab,
                likedPostIds = currentState?.likedPostIds ?: emptySet(),
                discoverHasMore = discoverHasMore,
                followingHasMore = followingHasMore,
                isRefreshing = true,
                likeInProgressPostIds = currentState?.likeInProgressPostIds ?: emptySet(),
                snackbarMessage = null, snackbarType = SnackbarType.INFO
            )
            // Each branch below that produces a state leaves through return@launch or falls
            // through to the final build, so isRefreshing set above is cleared on every path
            // except the missing-userId return at the following branch.
            try {
                val uid = userId?.toLongOrNull()

                // 1. 非刷新且本地缓存新鲜时，先显示缓存（秒开体验）
                if (!refresh && uid != null) {
                    // The cache is queried by user id only, so the same cached list is placed into
                    // whichever tab is active.
                    val cachedPosts = postRepository.getCachedPosts(uid)
                    // The cache is shown only when it is both non-empty and fresh; otherwise the
                    // code goes straight to the network.
                    if (cachedPosts.isNotEmpty() && postRepository.isCacheFresh(uid)) {
                        _uiState.value = SocialUiState.Success(
                            currentUserId = userId?.toLongOrNull(),
posts = if (isDiscover) cachedPosts else (currentState?.posts ?: emptyList()),
                            followingPosts = if (isDiscover) (currentState?.followingPosts ?: emptyList()) else cachedPosts,
                            activeTab = activeTab,
                            likedPostIds = currentState?.likedPostIds ?: emptySet(),
                            discoverHasMore = discoverHasMore, followingHasMore = followingHasMore,
                            isRefreshing = false,
                            likeInProgressPostIds = currentState?.likeInProgressPostIds ?: emptySet(),
                            snackbarMessage = null, snackbarType = SnackbarType.INFO
                        )
                        // 缓存过期时后台静默刷新最新数据
                        if (postRepository.isCacheStale(uid)) {
                            // These syncs are started and not awaited here; their results do not
                            // reach uiState in this method.
                            if (isDiscover) postRepository.syncDiscoverPostsInBackground()
                            else postRepository.syncFeedPostsInBackground(uid)
                        }
                        // A tab with no cursor yet (its first load) goes on to fetch its first
                        // page, whose cursor lets loadMore fetch the pages after it.
                        if ((if (isDiscover) discoverCursor else followingCursor) != null) return@launch
                    }
                }

                // 2. 从网络加载
                val response = if (isDiscover) {
                    // Pages are fixed at 20 posts; a null cursor asks for the first page.
                    userApi.getAllPosts(cursor = discoverCursor, limit = 20)
                } else {
                    // The following feed needs a userId. Without one, nothing is fetched and the
                    // refresh indicator is stopped.
                    val uid = userId ?: run {
                        (_uiState.value as? SocialUiState.Success)?.let { _uiState.value = it.copy(isRefreshing = false) }
                        // This return leaves isRefreshing set to false by the line above and makes
                        // no request.
                        return@launch
                    }
                    userApi.getFeed(uid, cursor = followingCursor, limit = 20)
                }
                // On a failed or empty response, cached posts are shown with both hasMore flags
                // false, so loadMore stays idle for both tabs until the next refresh; without
                // cache, the screen goes to Error.
                if (!response.isOk || response.data == null) {
                    if (uid != null) {
                        val cached = postRepository.getCachedPosts(uid)
                        if (cached.isNotEmpty()) {
                            val latest = _uiState.value as? SocialUiState.Success
                            _uiState.value = SocialUiState.Success(
                                currentUserId = userId?.toLongOrNull(),
posts = if (isDiscover) cached else (currentState?.posts ?: emptyList()),
                                followingPosts = if (isDiscover) (currentState?.followingPosts ?: emptyList()) else cached,
                                activeTab = activeTab,
                                likedPostIds = latest?.likedPostIds ?: emptySet(),
                                discoverHasMore = false, followingHasMore = false,
                                isRefreshing = false,
                                likeInProgressPostIds = latest?.likeInProgressPostIds ?: emptySet(),
                                snackbarMessage = null, snackbarType = SnackbarType.INFO
                            )
                            return@launch
                        }
                    }
                    // Error drops both lists; a later setActiveTab call sees an empty list and
                    // runs loadFeed again.
                    _uiState.value = SocialUiState.Error(response.message ?: "加载失败")
                    return@launch
                }
                // data was checked non-null in the condition above, which returns otherwise.
                val pageData = response.data!!
                val newPosts = pageData.posts

                if (isDiscover) {
                    // The fields are updated here, and the state built at the end copies them, so
                    // the UI and loadMore agree on the next page.
                    discoverCursor = pageData.nextCursor
                    discoverHasMore = pageData.hasMore
                } else {
                    followingCursor = pageData.nextCursor
                    followingHasMore = pageData.hasMore
                }

                // 3. 写入本地缓存
                if (uid != null) {
                    try {
                        // imageUrls is stored as a JSON string; if encoding throws, an empty JSON
                        // array is stored for that post instead.
                        val entities = newPosts.map { post ->
                            PostEntity(
                                id = post.id, authorId = post.authorId,
                                content = post.content,
                                imageUrls = try { Json.encodeToString(ListSerializer(String.serializer()), post.imageUrls) } catch (e: Exception) { "[]" },
                                bookId = post.bookId, bookTitle = post.bookTitle, bookCover = post.bookCover, bookAuthor = post.bookAuthor,
                                likesCount = post.likesCount, commentsCount = post.commentsCount, sharesCount = post.sharesCount,
                                createdAt = post.createdAt, updatedAt = post.updatedAt,
                                username = post.username, avatar = post.avatar, bio = post.bio,
                                cachedAt = System.currentTimeMillis(), userId = uid
                            )
                        }
                        // A failed cache write is only logged; the fetched page is still shown.
                        postRepository.cachePosts(entities, uid)
                    } catch (e: Exception) { Log.w("SocialViewModel", "Cache write failed", e) }
                }

                // 4. 加载点赞状态
                val likedPostIds = mutableSetOf<Long>()
                // One isPostLiked request is made per new post, one after another, before the list
                // is shown; a page of 20 costs 20 calls. A failing call leaves that post out of
                // the liked set.
                val currentUid = userId
                if (currentUid != null) {
                    for (post in newPosts) {
                        try {
                            val isLiked = userApi.isPostLiked(post.id, currentUid.toLong())
                            val data = isLiked.data
                            if (isLiked.isOk && data != null && data.liked) likedPostIds.add(post.id)
                        } catch (_: Exception) { }
                    }
                }

                // The other tab's list, the tab, likes and in-progress marks come from the state as
                // it is now, so changes made while the checks ran are kept.
                val latest = _uiState.value as? SocialUiState.Success
                // The active tab's list is built from the snapshot taken at the start of the
                // coroutine, while the other tab, the tab choice, likes and in-progress marks come
                // from latest. New liked ids are merged with the existing set, never removing any.
                _uiState.value = SocialUiState.Success(
                    currentUserId = userId?.toLongOrNull(),
posts = if (isDiscover) {
                        // A refresh replaces the active tab's list, otherwise the page is
                        // appended.
                        if (refresh) newPosts else (currentState?.posts ?: emptyList()) + newPosts
                    } else { latest?.posts ?: emptyList() },
                    followingPosts = if (isDiscover) {
                        // The discover branch keeps the following list as it is now, untouched by
                        // this page.
                        latest?.followingPosts ?: emptyList()
                    } else {
                        if (refresh) newPosts else (currentState?.followingPosts ?: emptyList()) + newPosts
                    },
                    activeTab = latest?.activeTab ?: activeTab,
                    likedPostIds = (latest?.likedPostIds ?: emptySet()) + likedPostIds,
                    discoverHasMore = discoverHasMore, followingHasMore = followingHasMore,
                    isRefreshing = false, likeInProgressPostIds = latest?.likeInProgressPostIds ?: emptySet(),
                    snackbarMessage = null, snackbarType = SnackbarType.INFO
                )
            } catch (e: Exception) {
                // 出现异常时降级到缓存
                val uid = userId?.toLongOrNull()
                // Unlike the failed-response path, this fallback empties the inactive tab's list
                // and shows the cache only in the active tab.
                if (uid != null) {
                    val cached = postRepository.getCachedPosts(uid)
                    if (cached.isNotEmpty()) {
                        val latest = _uiState.value as? SocialUiState.Success
                        _uiState.value = SocialUiState.Success(
                            currentUserId = userId?.toLongOrNull(),
posts = if (isDiscover) cached else emptyList(),
                            followingPosts = if (isDiscover) emptyList() else cached,
                            activeTab = activeTab,
                            likedPostIds = latest?.likedPostIds ?: emptySet(),
                            discoverHasMore = false, followingHasMore = false,
                            isRefreshing = false,
                            likeInProgressPostIds = latest?.likeInProgressPostIds ?: emptySet(),
                            snackbarMessage = null, snackbarType = SnackbarType.INFO
                        )
                        return@launch
                    }
                }
                // A thrown exception without a message falls back to the same text as a failed
                // response.
                _uiState.value = SocialUiState.Error(e.message ?: "加载失败")
            }
        }
    }

    /**
     * Resets the active tab's cursor and replaces its list with the first page.
     */
    fun refresh() { loadFeed(refresh = true) }

    /**
     * Runs only when the state is Success and the active tab has both more pages and a cursor. The
     * tab and cursor are captured here, so the page is added to that tab even if the user switches
     * tabs during the request.
     */
    fun loadMore() {
        val s = _uiState.value as? SocialUiState.Success ?: return
        val isDiscover = s.activeTab == TabType.DISCOVER
        val hasMore = if (isDiscover) discoverHasMore else followingHasMore
        val cursor = if (isDiscover) discoverCursor else followingCursor
        if (hasMore && cursor != null) {
            viewModelScope.launch {
                val current = _uiState.value as? SocialUiState.Success
                // Rebuilding the state here clears any snackbar that is showing and sets
                // isRefreshing to false.
                _uiState.value = SocialUiState.Success(
                    currentUserId = userId?.toLongOrNull(),
posts = current?.posts ?: emptyList(),
                    followingPosts = current?.followingPosts ?: emptyList(),
                    activeTab = current?.activeTab ?: TabType.DISCOVER,
                    likedPostIds = current?.likedPostIds ?: emptySet(),
                    discoverHasMore = discoverHasMore, followingHasMore = followingHasMore,
                    isRefreshing = false,
                    likeInProgressPostIds = current?.likeInProgressPostIds ?: emptySet(),
                    snackbarMessage = null, snackbarType = SnackbarType.INFO
                )
                try {
                    val response = if (isDiscover) {
                        userApi.getAllPosts(cursor = cursor, limit = 20)
                    } else {
                        // Without a user id the following tab is not paged and the state stays as
                        // just written.
                        val uid = userId ?: return@launch
                        userApi.getFeed(uid, cursor = cursor, limit = 20)
                    }
                    if (response.isOk && response.data != null) {
                        val pageData = response.data!!
                        // The cursor advances only on success; on failure or an exception the same
                        // cursor is reused by the next call.
                        if (isDiscover) { discoverCursor = pageData.nextCursor; discoverHasMore = pageData.hasMore }
                        else { followingCursor = pageData.nextCursor; followingHasMore = pageData.hasMore }
                        // The new state is built from the state as it is now, so likes, deletes
                        // and tab switches made while the request was running are kept.
                        val latest = _uiState.value as? SocialUiState.Success
                        // Example: 20 discover posts plus a page of 20 gives 40, while the
                        // following list is copied unchanged; if the state left Success meanwhile,
                        // the page becomes the whole list.
                        _uiState.value = SocialUiState.Success(
                            currentUserId = userId?.toLongOrNull(),
posts = if (isDiscover) (latest?.posts ?: emptyList()) + pageData.posts else (latest?.posts ?: emptyList()),
                            followingPosts = if (isDiscover) (latest?.followingPosts ?: emptyList()) else (latest?.followingPosts ?: emptyList()) + pageData.posts,
                            activeTab = latest?.activeTab ?: TabType.DISCOVER,
                            likedPostIds = latest?.likedPostIds ?: emptySet(),
                            discoverHasMore = discoverHasMore, followingHasMore = followingHasMore,
                            isRefreshing = false,
                            likeInProgressPostIds = latest?.likeInProgressPostIds ?: emptySet(),
                            snackbarMessage = null, snackbarType = SnackbarType.INFO
                        )
                    }
                } catch (_: Exception) { }
            }
        }
    }

    /**
     * In Success the tab is stored and a load starts when that tab's list is empty. From Error no
     * tab is stored, so the loadFeed call falls back to DISCOVER whichever tab was asked for; from
     * Loading nothing happens.
     */
    fun setActiveTab(tab: TabType) {
        val currentState = _uiState.value
        if (currentState is SocialUiState.Success) {
            _uiState.value = currentState.copy(activeTab = tab)
        }
        val items = if (currentState is SocialUiState.Success) {
            if (tab == TabType.DISCOVER) currentState.posts else currentState.followingPosts
        } else emptyList()
        // Skipping Loading keeps this from starting a second load while the first one has not
        // produced a state yet.
        if (items.isEmpty() && currentState !is SocialUiState.Loading) {
            loadFeed()
        }
    }

    /**
     * Each call starts its own coroutine; the in-progress set below is what stops repeated taps on
     * one post from sending overlapping requests.
     */
    fun toggleLike(postId: Long) {
        Log.d("SocialViewModel", "toggleLike called for postId: $postId")
        viewModelScope.launch {
            // 检查当前状态
            val currentState = _uiState.value
            if (currentState !is SocialUiState.Success) {
                Log.w("SocialViewModel", "Cannot toggle like: UI state is not Success")
                return@launch
            }

            // The id is read from getUserIdSync here rather than from the userId field, so it does
            // not wait for the init coroutine.
            val uid = preferencesDataStore.getUserIdSync()?.toLongOrNull()
            if (uid == null) {
                Log.e("SocialViewModel", "userId not logged in")
                return@launch
            }

            // 检查是否已经在处理中
            if (currentState.likeInProgressPostIds.contains(postId)) {
                // The check here and the marking below run with no suspension between them, so two
                // launches on the main thread cannot both pass for one post.
                Log.d("SocialViewModel", "Like request already in progress for postId: $postId")
                return@launch
            }

            // 标记该帖子为处理中
            val updatedInProgress = currentState.likeInProgressPostIds.toMutableSet().apply {
                add(postId)
            }
            _uiState.value = currentState.copy(likeInProgressPostIds = updatedInProgress)

            try {
                // 调用 Repository 的 toggleLike 方法
                val isNowLiked = postRepository.toggleLike(postId, uid)

                // 基于最新状态更新标记并提示结果
                val updatedState = _uiState.value
                // Removal works on the latest state so marks added for other posts during the call
                // are kept; if the state left Success, the mark and message are dropped.
                if (updatedState is SocialUiState.Success) {
                    // 从处理中移除此帖子
                    val newInProgress = updatedState.likeInProgressPostIds.toMutableSet().apply {
                        remove(postId)
                    }
                    val message = if (isNowLiked) "已点赞" else "已取消点赞"
                    _uiState.value = updatedState.copy(
                        likeInProgressPostIds = newInProgress,
                        snackbarMessage = message, snackbarType = SnackbarType.SUCCESS
                    )
                }
            } catch (e: Exception) {
                Log.e("SocialViewModel", "Like failed: ${e.message}", e)
                // 请求失败，从处理中移除
                val failedState = _uiState.value
                if (failedState is SocialUiState.Success) {
                    val newInProgress = failedState.likeInProgressPostIds.toMutableSet().apply {
                        remove(postId)
                    }
                    _uiState.value = failedState.copy(
                        likeInProgressPostIds = newInProgress,
                        snackbarMessage = "操作失败，请重试", snackbarType = SnackbarType.ERROR
                    )
                }
            }
        }
    }

    /**
     * Accepts either response flag as success, then removes the post from the local store and from
     * both tab lists; failures, including a missing user id, are silent.
     */
    fun deletePost(postId: Long) {
        viewModelScope.launch {
            try {
                val uid = userId ?: return@launch
                val response = userApi.deletePost(postId, uid.toLong())
                if (response.isOk || response.success == true) {
                    postRepository.deletePost(postId)
                    val currentState = _uiState.value
                    if (currentState is SocialUiState.Success) {
                        _uiState.value = currentState.copy(
                            posts = currentState.posts.filter { it.id != postId },
                            followingPosts = currentState.followingPosts.filter { it.id != postId }
                        )
                    }
                }
            } catch (_: Exception) { }
        }
    }

    /**
     * Does nothing unless the state is Success, so a message raised during Loading or Error is
     * lost.
     */
    fun showSnackbar(message: String, type: SnackbarType = SnackbarType.INFO) {
        val current = _uiState.value
        if (current is SocialUiState.Success) {
            _uiState.value = current.copy(snackbarMessage = message, snackbarType = type)
        }
    }

    /**
     * 清除 Snackbar
     */
    fun clearSnackbar() {
        // Only the message is cleared; the type stays until the next message sets it.
        val current = _uiState.value
        if (current is SocialUiState.Success) {
            _uiState.value = current.copy(snackbarMessage = null)
        }
    }

    /**
     * Every report is sent with the reason "SPAM" and a null last argument; the result is shown
     * through showSnackbar, so it appears only while the state is Success.
     */
    fun reportPost(post: Post) {
        viewModelScope.launch {
            try {
                reportRepository.submitReport(ReportTargetType.POST.value, post.id, post.authorId, "SPAM", null)
                showSnackbar("举报提交成功", SnackbarType.SUCCESS)
            } catch (e: Exception) {
                showSnackbar("举报失败：${e.message}", SnackbarType.ERROR)
            }
        }
    }

    /**
     * Blocking does not remove the author's posts from the lists already shown.
     */
    fun blockPostAuthor(post: Post) {
        viewModelScope.launch {
            try {
                reportRepository.blockUser(post.authorId)
                showSnackbar("已拉黑该用户", SnackbarType.SUCCESS)
            } catch (e: Exception) {
                showSnackbar("拉黑失败：${e.message}", SnackbarType.ERROR)
            }
        }
    }
}
