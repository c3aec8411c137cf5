/*
 * Keeps a per-user local cache of posts and like states in step with the remote API. Sync methods
 * fetch a page of 20 posts, turn each into an entity stamped with the current time and the owning
 * user id, insert them, then trim the cache. The suspend versions return the fetched posts or fall
 * back to the cache, while the background versions run on a shared IO scope and only log failures.
 * The cache age checks read the cachedAt stamps that toEntity writes, and toggleLike writes the
 * local like state before calling the server and undoes it on failure.
 */
package com.norbelix.reader.data.repository

import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.PostDao
import com.norbelix.reader.data.local.db.PostLikeDao
import com.norbelix.reader.data.local.entity.PostEntity
import com.norbelix.reader.data.local.entity.PostLikeEntity
import com.norbelix.reader.data.model.CreatePostRequest
import com.norbelix.reader.data.model.Post
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

private const val TAG = "PostRepository"

/**
 * Ages up to this are fresh, ages above it and up to STALE_THRESHOLD_MS are stale, and anything
 * older is expired.
 */
private const val FRESH_THRESHOLD_MS = 5 * 60 * 1000L // 5分钟

private const val STALE_THRESHOLD_MS = 60 * 60 * 1000L // 1小时

/**
 * Passed to the DAO after each batch insert made by the sync and cache methods.
 */
private const val MAX_CACHED_POSTS = 500

/**
 * 动态 Repository
 */
@Singleton
class PostRepository @Inject constructor(
    private val postDao: PostDao,
    private val postLikeDao: PostLikeDao,
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore
) {
    /**
     * SupervisorJob keeps one failed background sync from cancelling the scope and later launches;
     * jobs run on the IO dispatcher and are not tied to any caller's lifetime.
     */
    private val repoScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Returns null when no user id is stored or the stored value is not numeric; callers treat
     * null as having no user and skip their work.
     */
    private suspend fun getCurrentUserId(): Long? =
        preferencesDataStore.userId.first()?.toLongOrNull()

    private fun PostEntity.toModel(): Post {
        // imageUrls is stored as a JSON string array; a malformed value yields an empty list
        // rather than failing the whole mapping.
        val urls = try {
            Json.decodeFromString(ListSerializer(String.serializer()), imageUrls)
        } catch (_: Exception) {
            emptyList()
        }
        return Post(
            id = id,
            authorId = authorId,
            content = content,
            imageUrls = urls,
            bookId = bookId,
            likesCount = likesCount,
            commentsCount = commentsCount,
            sharesCount = sharesCount,
            createdAt = createdAt,
            updatedAt = updatedAt,
            username = username,
            avatar = avatar,
            bio = bio
        ).apply {
            // The book fields are copied onto the new Post inside apply, outside the constructor
            // call.
            bookTitle = this@toModel.bookTitle
            bookCover = this@toModel.bookCover
            bookAuthor = this@toModel.bookAuthor
        }
    }

    /**
     * Stamps cachedAt with the current time, which the isCache checks read, and tags the row with
     * userId so each user's cache stays separate.
     */
    private fun Post.toEntity(userId: Long): PostEntity = PostEntity(
        id = id,
        authorId = authorId,
        content = content,
        imageUrls = try {
            Json.encodeToString(ListSerializer(String.serializer()), imageUrls)
        } catch (_: Exception) {
            "[]"
        },
        bookId = bookId,
        bookTitle = bookTitle,
        bookCover = bookCover,
        bookAuthor = bookAuthor,
        likesCount = likesCount,
        commentsCount = commentsCount,
        sharesCount = sharesCount,
        createdAt = createdAt,
        updatedAt = updatedAt,
        username = username,
        avatar = avatar,
        bio = bio,
        cachedAt = System.currentTimeMillis(),
        userId = userId
    )

    /** 获取缓存的帖子（发现页） */
    fun getCachedPostsFlow(userId: Long): Flow<List<PostEntity>> =
        postDao.getAllCachedPostsFlow(userId)

    suspend fun getCachedPosts(userId: Long): List<Post> =
        postDao.getAllCachedPosts(userId).map { it.toModel() }

    /** Book reviews for a list of book IDs with at least [minLikes] likes */
    fun getReviewsByBookIdsFlow(bookIds: List<Long>, minLikes: Int = 3): Flow<List<Post>> =
        postDao.getReviewsByBookIdsFlow(bookIds, minLikes).map { it.map { p -> p.toModel() } }

    /** Cache fresh: at most 5 minutes old */
    suspend fun isCacheFresh(userId: Long): Boolean {
        // Age is measured from the largest cachedAt, which is the most recently cached post, so a
        // single new sync makes the whole cache count as fresh.
        val posts = postDao.getAllCachedPosts(userId)
        if (posts.isEmpty()) return false
        val oldestCache = posts.maxOf { it.cachedAt }
        // Example: a newest stamp 4 minutes old gives 240000 ≤ 300000, so the cache is fresh; 6
        // minutes gives false.
        return System.currentTimeMillis() - oldestCache <= FRESH_THRESHOLD_MS
    }

    /** Stale: older than 5 minutes but at most 1 hour old */
    suspend fun isCacheStale(userId: Long): Boolean {
        val posts = postDao.getAllCachedPosts(userId)
        // On an empty cache this check and isCacheExpired both return true, while isCacheFresh
        // returns false.
        if (posts.isEmpty()) return true // No cache = stale
        val oldestCache = posts.maxOf { it.cachedAt }
        val age = System.currentTimeMillis() - oldestCache
        // Example: an age of 30 minutes is stale; an age of exactly 5 minutes is still fresh and
        // not stale, because the lower bound is strict.
        return age > FRESH_THRESHOLD_MS && age <= STALE_THRESHOLD_MS
    }

    /** Cache expired: older than 1 hour */
    suspend fun isCacheExpired(userId: Long): Boolean {
        val posts = postDao.getAllCachedPosts(userId)
        if (posts.isEmpty()) return true
        val oldestCache = posts.maxOf { it.cachedAt }
        // Example: 90 minutes exceeds 3600000 ms, so the cache is expired; exactly 60 minutes
        // still counts as stale.
        return System.currentTimeMillis() - oldestCache > STALE_THRESHOLD_MS
    }

    /** 后台异步同步发现页帖子 */
    fun syncDiscoverPostsInBackground(cursor: Long? = null) {
        repoScope.launch {
            try {
                // Without a parsable user id, nothing is fetched and the launch ends quietly.
                val userId = getCurrentUserId() ?: return@launch
                val res = userApi.getAllPosts(cursor = cursor, limit = 20)
                // A non-ok response or missing data leaves the cache untouched; only thrown errors
                // are logged.
                if (res.isOk && res.data != null) {
                    val entities = res.data.posts.map { it.toEntity(userId) }
                    postDao.insertPosts(entities)
                    evictOldPosts(userId)
                }
            } catch (e: Exception) {
                android.util.Log.e("PostRepository", "Background sync discover failed", e)
            }
        }
    }

    /** 后台异步同步关注页帖子 */
    fun syncFeedPostsInBackground(userId: Long, cursor: Long? = null) {
        repoScope.launch {
            try {
                // Unlike the discover sync, the caller supplies userId, which is both sent as the
                // feed owner and used to tag the cached rows.
                val res = userApi.getFeed(userId = userId.toString(), cursor = cursor, limit = 20)
                if (res.isOk && res.data != null) {
                    val entities = res.data.posts.map { it.toEntity(userId) }
                    postDao.insertPosts(entities)
                    evictOldPosts(userId)
                }
            } catch (e: Exception) {
                android.util.Log.e("PostRepository", "Background sync feed failed", e)
            }
        }
    }

    /** 同步发现页帖子 */
    suspend fun syncDiscoverPosts(cursor: Long? = null): List<Post> {
        // Returns an empty list, not the cached posts, when no user id is available.
        val userId = getCurrentUserId() ?: return emptyList()
        return try {
            val res = userApi.getAllPosts(cursor = cursor, limit = 20)
            if (res.isOk && res.data != null) {
                val entities = res.data.posts.map { it.toEntity(userId) }
                postDao.insertPosts(entities)
                evictOldPosts(userId)
                // Returns the server's page as received rather than re-reading the cache, so
                // eviction does not change what the caller gets.
                res.data.posts
            } else getCachedPosts(userId)
        } catch (e: Exception) {
            android.util.Log.e("PostRepository", "Sync discover posts failed", e)
            // Network or mapping errors fall back to whatever is cached for this user, which may
            // be empty.
            getCachedPosts(userId)
        }
    }

    /** 发布新帖子 */
    suspend fun createPost(content: String, bookId: Long? = null, imageKeys: List<String>? = null): Post? {
        // Null covers three cases: no user, a non-ok response, and a thrown error.
        val userId = getCurrentUserId() ?: return null
        return try {
            val res = userApi.createPost(CreatePostRequest(userId, content, bookId = bookId, imageKeys = imageKeys))
            if (res.isOk && res.data != null) {
                val post = res.data
                // The created post is inserted into the cache without calling evictOldPosts.
                postDao.insertPost(post.toEntity(userId))
                post
            } else null
        } catch (e: Exception) {
            android.util.Log.e("PostRepository", "Create post failed", e)
            null
        }
    }

    /** 同步关注页帖子（有 userId 时） */
    suspend fun syncFeedPosts(userId: Long, cursor: Long? = null): List<Post> {
        return try {
            val res = userApi.getFeed(userId = userId.toString(), cursor = cursor, limit = 20)
            if (res.isOk && res.data != null) {
                val entities = res.data.posts.map { it.toEntity(userId) }
                postDao.insertPosts(entities)
                evictOldPosts(userId)
                res.data.posts
            } else getCachedPosts(userId)
        } catch (e: Exception) {
            android.util.Log.e("PostRepository", "Sync feed posts failed", e)
            getCachedPosts(userId)
        }
    }

    // Keeps at most 500 cached posts for the user
    private suspend fun evictOldPosts(userId: Long) {
        try {
            // Failures are logged and swallowed, so a successful insert is still reported to the
            // caller.
            postDao.deleteOldPosts(userId, MAX_CACHED_POSTS)
        } catch (e: Exception) {
            android.util.Log.e("PostRepository", "Evict old posts failed", e)
        }
    }

    /**
     * Removes the post from the local cache only; no API call is made.
     */
    suspend fun deletePost(postId: Long) { postDao.deletePost(postId) }

    suspend fun cachePosts(entities: List<PostEntity>, userId: Long) {
        postDao.insertPosts(entities)
        evictOldPosts(userId)
    }

    // ── Reactive like state ──

    fun getLikedPostIdsFlow(userId: Long): Flow<List<Long>> =
        postLikeDao.getLikedPostIds(userId)

    /**
     * Toggles the like state optimistically and rolls the local state back
     * if the server call fails.
     */
    suspend fun toggleLike(postId: Long, userId: Long): Boolean {
        // A missing row counts as not liked, so the first toggle on a post likes it.
        val current = postLikeDao.getLikeState(postId, userId)
        val newLiked = !(current?.liked ?: false)

        // Optimistic update — reflect change in UI immediately
        postLikeDao.setLikeState(PostLikeEntity(postId, userId, newLiked, System.currentTimeMillis()))

        try {
            val res = userApi.togglePostLike(postId, mapOf("userId" to userId))
            if (res.isOk && res.data != null) {
                // Adjust the cached likesCount locally
                val post = postDao.getPostById(postId)
                if (post != null) {
                    val delta = if (newLiked) 1 else -1
                    // coerceAtLeast(0) keeps the cached count non-negative: unliking a post cached
                    // with 0 likes gives -1, which is stored as 0. The post is rewritten only if
                    // it is cached.
                    postDao.insertPost(post.copy(likesCount = (post.likesCount + delta).coerceAtLeast(0)))
                }
                return newLiked
            } else {
                // Server rejected — roll back
                postLikeDao.setLikeState(PostLikeEntity(postId, userId, !newLiked, System.currentTimeMillis()))
                // The catch below checks this message prefix so that the rollback is not written
                // twice.
                throw Exception("Like API failed: ${res.message}")
            }
        } catch (e: Exception) {
            // Exceptions from the rejected branch were already rolled back and are rethrown
            // unchanged. Any other error, including a failed count update after the server
            // accepted the like, rolls back here.
            if (e.message?.startsWith("Like API failed") == true) throw e
            // Any other error — roll back
            postLikeDao.setLikeState(PostLikeEntity(postId, userId, !newLiked, System.currentTimeMillis()))
            throw e
        }
    }
}
