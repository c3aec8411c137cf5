/*
 * Tracks like state for each post and user pair, and exposes a Flow of liked post ids that updates
 * as rows change.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norbelix.reader.data.local.entity.PostLikeEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface PostLikeDao {
    /**
     * Returns null when no state is stored for that post and user.
     */
    @Query("SELECT * FROM post_likes WHERE post_id = :postId AND user_id = :userId")
    suspend fun getLikeState(postId: Long, userId: Long): PostLikeEntity?

    @Query("SELECT post_id FROM post_likes WHERE user_id = :userId AND is_liked = 1")
    fun getLikedPostIds(userId: Long): Flow<List<Long>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setLikeState(entity: PostLikeEntity)

    /**
     * After deletion getLikeState returns null. The post drops out of getLikedPostIds just as it
     * would with is_liked 0.
     */
    @Query("DELETE FROM post_likes WHERE post_id = :postId AND user_id = :userId")
    suspend fun deleteLikeState(postId: Long, userId: Long)
}
