/*
 * Room DAO for cached user profiles that reads by userId once or as a Flow, replaces whole rows,
 * and makes targeted updates to bio and stats that also stamp cloudSyncedAt.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norbelix.reader.data.local.entity.UserEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {
    /**
     * Returns null when no user has this id.
     */
    @Query("SELECT * FROM users WHERE userId = :userId")
    suspend fun getUser(userId: Long): UserEntity?

    @Query("SELECT * FROM users WHERE userId = :userId")
    fun getUserFlow(userId: Long): Flow<UserEntity?>

    /**
     * Despite the name, this inserts when no row exists and otherwise replaces the whole row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateUser(user: UserEntity)

    /** 更新用户 bio */
    @Query(value = "UPDATE users SET bio = :bio, cloudSyncedAt = :timestamp WHERE userId = :userId")
    suspend fun updateBio(userId: Long, bio: String, timestamp: Long = System.currentTimeMillis())

    /** 更新用户阅读统计 */
    @Query(value = "UPDATE users SET totalReadingTime = :totalReadingTime, achievementsCount = :achievementsCount, cloudSyncedAt = :timestamp WHERE userId = :userId")
    suspend fun updateStats(userId: Long, totalReadingTime: Long, achievementsCount: Int, timestamp: Long = System.currentTimeMillis())

    /**
     * Has no effect if the user is absent.
     */
    @Query("DELETE FROM users WHERE userId = :userId")
    suspend fun deleteUser(userId: Long)
}
