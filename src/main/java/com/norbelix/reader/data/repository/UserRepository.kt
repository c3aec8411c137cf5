/*
 * Keeps the signed-in user's profile in a Room cache and brings it in line with the server.
 * getUserData exposes the cached row as a Flow. refreshUserData fetches the profile, the stats and
 * the vocabulary total, writes a new cached row, and returns a domain model that also carries
 * counts which are never cached. updateBio changes the server first and then the cache,
 * updateAvatar changes only the cache, and changePassword touches only the server. One Mutex
 * serializes refresh, bio, avatar and clear calls so they never interleave. Failures become
 * CacheResult.Error, carrying the cached model when a row exists.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.UserDao
import com.norbelix.reader.data.local.entity.UserEntity
import com.norbelix.reader.data.model.CacheResult
import com.norbelix.reader.data.model.ChangePasswordRequest
import com.norbelix.reader.data.model.ErrorType
import com.norbelix.reader.data.model.UserDomain
import com.norbelix.reader.data.model.getUserFriendlyMessage
import com.norbelix.reader.data.model.toErrorType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val TAG = "UserRepository"

/**
 * 用户数据仓库
 *
 * 管理用户资料和阅读统计的本地缓存与服务端同步，包括：
 * - 个人资料更新（头像、简介）
 * - 密码修改
 */
@Singleton
class UserRepository @Inject constructor(
    private val userDao: UserDao,
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore
) {
    /** 互斥锁：防止并发刷新与更新 */
    private val mutex = Mutex()

    /** 获取用户数据（响应式，Room Flow） */
    fun getUserData(userId: Long): Flow<UserDomain?> {
        // A missing row is emitted as null, and the Flow emits again whenever Room sees the row
        // change.
        return userDao.getUserFlow(userId).map { it?.toDomain() }
    }

    /** 检查缓存是否过期 */
    private suspend fun isCacheStale(userId: Long): Boolean {
        // A missing row counts as stale.
        return userDao.getUser(userId)?.isCacheStale() ?: true
    }

    /** 刷新用户数据（强制从网络获取） */
    suspend fun refreshUserData(userId: Long): CacheResult<UserDomain> = mutex.withLock {
        // Runs under the mutex, so updateBio, updateAvatar and clearUserData wait until this
        // refresh returns.
        try {
            val response = userApi.getUserProfile(userId.toString())
            val userInfo = response.data

            // Either a failure flag or an empty payload sends the call back to the cache. No row
            // is written in that case.
            if (!response.isSuccess || userInfo == null) {
                // 回退到本地缓存
                val cached = userDao.getUser(userId)
                return if (cached != null) {
                    // The cached model is attached so a caller can still show old data alongside
                    // the error.
                    CacheResult.Error(ErrorType.SERVER_ERROR, response.message ?: "获取用户信息失败", cached.toDomain())
                } else {
                    CacheResult.Error(ErrorType.SERVER_ERROR, response.message ?: "获取用户信息失败")
                }
            }

            // 获取统计数据（失败不影响主数据）
            val achievementsCount = try {
                // The achievements count is the size of the returned list. Any stats failure,
                // thrown or reported, leaves it at 0 without failing the refresh.
                val statsResponse = userApi.getUserStats(userId.toString())
                if (statsResponse.isSuccess && statsResponse.data != null) {
                    statsResponse.data.achievements.size
                } else {
                    0
                }
            } catch (e: Exception) {
                Log.w("UserRepository", "获取用户统计失败，使用默认值", e)
                0
            }

            // 头像 URL 与本地缓存一致时沿用缓存值，否则使用网络结果
            val cachedUser = userDao.getUser(userId)
            // Either branch yields the server's avatar value, because the first branch is taken
            // only when the two are equal.
            val avatarUrl = if (cachedUser != null && cachedUser.avatarUrl == userInfo.avatar) {
                cachedUser.avatarUrl ?: userInfo.avatar
            } else {
                userInfo.avatar
            }

            // lastUpdated is set to now, and isCacheStale on the stored row decides later whether
            // this data is old.
            val entity = UserEntity(
                id = userInfo.id,
                username = userInfo.username,
                phone = userInfo.phone,
                avatarUrl = avatarUrl,
                bio = userInfo.bio,
                totalReadingTime = userInfo.readingTimeTotal,
                achievementsCount = achievementsCount,
                lastUpdated = System.currentTimeMillis()
            )

            userDao.updateUser(entity)

            try {
                // The Room row is already written, so a preferences failure is only logged and the
                // refresh still succeeds.
                preferencesDataStore.saveUserInfo(userInfo)
            } catch (e: Exception) {
                Log.w("UserRepository", "Failed to update PreferencesDataStore", e)
            }

            // The counts are not cached: the shelf and followers from the profile, the words from the vocabulary stats.
            val vocabCount = runCatching { userApi.getVocabularyStats(userId.toString()).data?.totalWords }.getOrNull() ?: 0
            // The vocabulary count is 0 when its request throws or returns no total. Book and
            // follower counts come straight from the profile response.
            CacheResult.Success(entity.toDomain().copy(bookCount = userInfo.bookCount, vocabCount = vocabCount, followerCount = userInfo.followerCount), fromCache = false)
        } catch (e: Exception) {
            Log.e("UserRepository", "刷新用户数据失败", e)
            // An exception after updateUser lands here too, and then the cached row returned is
            // the one just written.
            val cached = userDao.getUser(userId)
            val errorType = e.toErrorType()
            val msg = e.getUserFriendlyMessage()
            return if (cached != null) {
                CacheResult.Error(errorType, msg, cached.toDomain())
            } else {
                CacheResult.Error(errorType, msg)
            }
        }
    }

    /** 检查缓存是否过期 */
    suspend fun isCacheExpired(userId: Long): Boolean {
        // Unlike isCacheStale, a missing row counts as not expired.
        return userDao.getUser(userId)?.isCacheStale() ?: false
    }

    /** 更新个人简介 */
    suspend fun updateBio(userId: Long, newBio: String): CacheResult<Unit> = mutex.withLock {
        try {
            val response = userApi.updateUserProfile(userId.toString(), mapOf("bio" to newBio))

            // Either the isOk flag or code 200 counts as success.
            if (response.isOk || response.code == 200) {
                // The cache changes only after the server accepts the new bio, so a failed request
                // leaves the local bio unchanged.
                userDao.updateBio(userId, newBio)
                CacheResult.Success(Unit)
            } else {
                // Every non-success reply is classed as CLIENT_ERROR, whatever the server's code.
                CacheResult.Error(ErrorType.CLIENT_ERROR, response.message ?: "更新失败")
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "更新简介失败", e)
            CacheResult.Error(e.toErrorType(), e.getUserFriendlyMessage())
        }
    }

    /** 更新头像 URL */
    suspend fun updateAvatar(userId: Long, avatarUrl: String): CacheResult<Unit> = mutex.withLock {
        try {
            // The early return exits through withLock, which releases the mutex. No server request
            // is made for the avatar here.
            val currentUser = userDao.getUser(userId)
                ?: return CacheResult.Error(ErrorType.UNKNOWN, "用户数据不存在")

            // copy keeps all other cached fields and only refreshes lastUpdated.
            val updatedUser = currentUser.copy(
                avatarUrl = avatarUrl,
                lastUpdated = System.currentTimeMillis()
            )

            userDao.updateUser(updatedUser)

            CacheResult.Success(Unit)
        } catch (e: Exception) {
            Log.e("UserRepository", "更新头像失败", e)
            CacheResult.Error(e.toErrorType(), e.getUserFriendlyMessage())
        }
    }

    /** 清除用户数据 */
    suspend fun clearUserData(userId: Long) {
        // This runs under the mutex, so it waits for a refresh in progress to finish.
        mutex.withLock {
            // Waits for any refresh or update holding the mutex, so a refresh cannot write the row
            // back after this delete finishes.
            userDao.deleteUser(userId)
        }
    }

    /** 修改密码（直接调用 API，不涉及本地缓存） */
    suspend fun changePassword(oldPassword: String, newPassword: String): Result<Unit> {
        // Not guarded by the mutex and never reads or writes the cached user.
        return try {
            val response = userApi.changePassword(
                ChangePasswordRequest(oldPassword, newPassword)
            )
            if (response.isOk) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message ?: "修改失败"))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "修改密码失败", e)
            Result.failure(e)
        }
    }

    /** UserEntity 转 UserDomain */
    private fun UserEntity.toDomain(): UserDomain {
        // Book, vocabulary and follower counts are not set here. refreshUserData adds them with
        // copy on its success path.
        return UserDomain(
            id = id,
            username = username,
            avatarUrl = avatarUrl,
            bio = bio,
            totalReadingTime = totalReadingTime,
            achievementsCount = achievementsCount
        )
    }
}
