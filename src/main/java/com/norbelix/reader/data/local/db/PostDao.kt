/*
 * Caches posts separately for each viewing user. Most reads are ordered by lamport_avg. Writes
 * replace rows by key, and the Flow queries re-emit after them. deleteOldPosts trims a user's
 * cache to its highest-ranked rows.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norbelix.reader.data.local.entity.PostEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface PostDao {

    @Query("SELECT * FROM posts WHERE user_id = :userId ORDER BY lamport_avg DESC")
    suspend fun getAllCachedPosts(userId: Long): List<PostEntity>

    @Query("SELECT * FROM posts WHERE user_id = :userId ORDER BY lamport_avg DESC")
    fun getAllCachedPostsFlow(userId: Long): Flow<List<PostEntity>>

    @Query("SELECT * FROM posts WHERE id = :postId")
    suspend fun getPostById(postId: Long): PostEntity?

    @Query("SELECT * FROM posts WHERE id = :postId")
    fun getPostByIdFlow(postId: Long): Flow<PostEntity?>

    /**
     * Pages newest-cached first: limit 20 with offset 20 returns the 21st to 40th of that author's
     * posts.
     */
    @Query("SELECT * FROM posts WHERE user_id = :userId AND author_id = :authorId ORDER BY cached_at DESC LIMIT :limit OFFSET :offset")
    suspend fun getPostsByAuthorId(authorId: Long, userId: Long, limit: Int, offset: Int): List<PostEntity>

    /**
     * This is not filtered by viewing user. is_comment = 0 keeps only non-comment posts, and
     * like_total must be at least minLikes.
     */
    @Query("SELECT * FROM posts WHERE book_id IN (:bookIds) AND is_comment = 0 AND like_total >= :minLikes ORDER BY lamport_avg DESC")
    fun getReviewsByBookIdsFlow(bookIds: List<Long>, minLikes: Int): Flow<List<PostEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPost(post: PostEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPosts(posts: List<PostEntity>)

    @Query("DELETE FROM posts WHERE id = :postId")
    suspend fun deletePost(postId: Long)

    /**
     * Keeps the user's maxEntries rows with the highest lamport_avg and deletes the rest. With
     * maxEntries 0, all of the user's posts go. Other users' rows are untouched.
     */
    @Query("DELETE FROM posts WHERE user_id = :userId AND id NOT IN (SELECT id FROM posts WHERE user_id = :userId ORDER BY lamport_avg DESC LIMIT :maxEntries)")
    suspend fun deleteOldPosts(userId: Long, maxEntries: Int)

    @Query("DELETE FROM posts WHERE user_id = :userId")
    suspend fun deletePostsByUserId(userId: Long)
}
