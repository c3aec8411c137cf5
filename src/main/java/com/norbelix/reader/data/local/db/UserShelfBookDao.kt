package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserShelfBookDao {

    /**
     * Ties on lastReadAt fall back to the most recently updated.
     */
    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId ORDER BY lastReadAt DESC, updatedAt DESC")
    fun getBooksFlow(userId: Long): Flow<List<UserShelfBookEntity>>

    /**
     * DISTINCT keeps a bookId once even if several rows share it.
     */
    @Query("SELECT DISTINCT bookId FROM user_shelf_books WHERE userId = :userId")
    suspend fun getAllBookIds(userId: Long): List<Long>

    /**
     * Only rows flagged as the last-read book are returned.
     */
    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId AND isLastReadBook = 1 ORDER BY lastReadAt DESC LIMIT :limit")
    fun getContinueReading(userId: Long, limit: Int): Flow<List<UserShelfBookEntity>>

    /**
     * Rows with lastReadAt of 0 or less are left out.
     */
    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId AND lastReadAt > 0 ORDER BY lastReadAt DESC LIMIT :limit")
    fun getRecentlyReadBooks(userId: Long, limit: Int): Flow<List<UserShelfBookEntity>>

    /**
     * Matches rows whose sourceType is LOCAL or that have a positive onlineBookId.
     */
    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId AND (sourceType = 'LOCAL' OR onlineBookId > 0)")
    fun getLocalBooksFlow(userId: Long): Flow<List<UserShelfBookEntity>>

    /**
     * Not filtered by user. If several users hold the same bookId, any one matching row may be
     * returned.
     */
    @Query("""
        SELECT * FROM user_shelf_books
        WHERE bookId = :bookId
        LIMIT 1
    """)
    suspend fun getByBookId(bookId: Long): UserShelfBookEntity?

    @Query("SELECT * FROM user_shelf_books WHERE bookId = :bookId LIMIT 1")
    fun observeByBookId(bookId: Long): Flow<UserShelfBookEntity?>

    /**
     * Filtered by user, unlike the bookId lookups.
     */
    @Query("SELECT * FROM user_shelf_books WHERE cloudBookId = :cloudBookId AND userId = :userId LIMIT 1")
    suspend fun getByCloudBookId(userId: Long, cloudBookId: Long): UserShelfBookEntity?

    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId AND contentHash = :contentHash")
    suspend fun getByContentHash(userId: Long, contentHash: String): List<UserShelfBookEntity>

    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId AND cloudHosted = 1 AND cloudHash = ''")
    suspend fun getCloudHostedBooksMissingHash(userId: Long): List<UserShelfBookEntity>

    @Query("SELECT bookId FROM user_shelf_books WHERE onlineBookId > 0 AND userId = :userId")
    suspend fun getOnlineBookIds(userId: Long): List<Long>

    /**
     * Covers all users, not one.
     */
    @Query("SELECT * FROM user_shelf_books WHERE onlineBookId > 0 AND isParsed = 0")
    suspend fun getStaleLocalParsedBooks(): List<UserShelfBookEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(entity: UserShelfBookEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<UserShelfBookEntity>)

    /**
     * Stores the given contentHash as cloudHash. Returns the number of rows changed, which is 0
     * when no row has this bookId.
     */
    @Query("""
        UPDATE user_shelf_books
        SET cloudHosted = 1, cloudBookId = :cloudBookId, cloudHash = :contentHash
        WHERE bookId = :bookId
    """)
    suspend fun markCloudHosted(bookId: Long, cloudBookId: Long, contentHash: String): Int

    /**
     * Passing null clears the stored path.
     */
    @Query("UPDATE user_shelf_books SET coverLocalPath = :coverLocalPath WHERE bookId = :bookId")
    suspend fun updateCoverLocalPath(bookId: Long, coverLocalPath: String?): Int

    /**
     * Deletes the bookId for every user.
     */
    @Query("DELETE FROM user_shelf_books WHERE bookId = :bookId")
    suspend fun deleteByBookId(bookId: Long)

    @Query("DELETE FROM user_shelf_books WHERE userId = :userId AND bookId IN (:bookIds)")
    suspend fun deleteByIds(userId: Long, bookIds: List<Long>)

    @Query("DELETE FROM user_shelf_books WHERE userId = :userId")
    suspend fun deleteAll(userId: Long)

    /**
     * Deletes every user's shelf.
     */
    @Query("DELETE FROM user_shelf_books")
    suspend fun deleteAllBooks()
}
