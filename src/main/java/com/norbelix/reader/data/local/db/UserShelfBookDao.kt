/*
 * Room DAO for shelf books. Flow queries feed the shelf, continue-reading and recent lists,
 * one-shot lookups find books by book id, cloud id or content hash, and markCloudHosted moves a
 * book to the cloud-hosted state. Most queries filter by userId, but the reads, updates and delete
 * that take only a bookId do not, and getStaleLocalParsedBooks and deleteAllBooks span all users.
 * A lastReadAt of 0 means the book was never read.
 */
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
     * Ties on lastReadAt fall back to the most recently cached.
     */
    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId ORDER BY lastReadAt DESC, cachedAt DESC")
    fun getBooksFlow(userId: Long): Flow<List<UserShelfBookEntity>>

    /**
     * DISTINCT collapses any bookId that appears in more than one of the user's rows.
     */
    @Query("SELECT DISTINCT bookId FROM user_shelf_books WHERE userId = :userId")
    suspend fun getAllBookIds(userId: Long): List<Long>

    /**
     * Only books that have been read and are not finished are returned.
     */
    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId AND lastReadAt > 0 AND isFinished = 0 ORDER BY lastReadAt DESC LIMIT :limit")
    fun getContinueReading(userId: Long, limit: Int): Flow<List<UserShelfBookEntity>>

    /**
     * Unlike getContinueReading, finished books are included, and only lastReadAt > 0 is required.
     */
    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId AND lastReadAt > 0 ORDER BY lastReadAt DESC LIMIT :limit")
    fun getRecentlyReadBooks(userId: Long, limit: Int): Flow<List<UserShelfBookEntity>>

    /**
     * Matches local books or rows that have a positive cloudBookId.
     */
    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId AND (isLocalBook = 1 OR cloudBookId > 0)")
    fun getLocalBooksFlow(userId: Long): Flow<List<UserShelfBookEntity>>

    /**
     * Not scoped by user, so when several users hold the same bookId, the row that LIMIT 1 returns
     * is unspecified.
     */
    @Query("""
        SELECT * FROM user_shelf_books
        WHERE bookId = :bookId
        LIMIT 1
    """)
    suspend fun getByBookId(bookId: Long): UserShelfBookEntity?

    @Query("SELECT * FROM user_shelf_books WHERE bookId = :bookId LIMIT 1")
    fun observeByBookId(bookId: Long): Flow<UserShelfBookEntity?>

    @Query("SELECT * FROM user_shelf_books WHERE cloudBookId = :cloudBookId AND userId = :userId LIMIT 1")
    suspend fun getByCloudBookId(userId: Long, cloudBookId: Long): UserShelfBookEntity?

    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId AND contentHash = :contentHash")
    suspend fun getByContentHash(userId: Long, contentHash: String): List<UserShelfBookEntity>

    /**
     * Finds cloud-hosted rows that still lack a contentHash, which is the column markCloudHosted
     * fills in.
     */
    @Query("SELECT * FROM user_shelf_books WHERE userId = :userId AND origin = 'cloud-hosted' AND contentHash IS NULL")
    suspend fun getCloudHostedBooksMissingHash(userId: Long): List<UserShelfBookEntity>

    /**
     * Any positive cloudBookId counts, and null or zero ids are left out because the comparison
     * fails for them.
     */
    @Query("SELECT bookId FROM user_shelf_books WHERE cloudBookId > 0 AND userId = :userId")
    suspend fun getOnlineBookIds(userId: Long): List<Long>

    /**
     * Local-parsed books not yet uploaded (no cloudBookId). Covers all users, not one.
     */
    @Query("SELECT * FROM user_shelf_books WHERE origin = 'local-parsed' AND cloudBookId IS NULL")
    suspend fun getStaleLocalParsedBooks(): List<UserShelfBookEntity>

    /**
     * REPLACE removes the conflicting row and writes the entity whole, so every column takes the
     * entity's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(entity: UserShelfBookEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<UserShelfBookEntity>)

    /**
     * Sets origin to cloud-hosted with the given cloudBookId and contentHash. Returns the number
     * of rows changed, which is 0 when no row has this bookId.
     */
    @Query("""
        UPDATE user_shelf_books
        SET origin = 'cloud-hosted', cloudBookId = :cloudBookId, contentHash = :contentHash
        WHERE bookId = :bookId
    """)
    suspend fun markCloudHosted(bookId: Long, cloudBookId: Long, contentHash: String): Int

    /**
     * Like markCloudHosted, returns the number of rows changed across all users with this bookId,
     * or 0 when there are none.
     */
    @Query("UPDATE user_shelf_books SET remark = :remark WHERE bookId = :bookId")
    suspend fun updateRemark(bookId: Long, remark: String): Int

    @Query("UPDATE user_shelf_books SET coverLocalPath = :coverLocalPath WHERE bookId = :bookId")
    suspend fun updateCoverLocalPath(bookId: Long, coverLocalPath: String?): Int

    @Query("DELETE FROM user_shelf_books WHERE bookId = :bookId")
    suspend fun deleteByBookId(bookId: Long)

    /**
     * An empty bookIds list matches nothing, so no rows are deleted.
     */
    @Query("DELETE FROM user_shelf_books WHERE userId = :userId AND bookId IN (:bookIds)")
    suspend fun deleteByIds(userId: Long, bookIds: List<Long>)

    @Query("DELETE FROM user_shelf_books WHERE userId = :userId")
    suspend fun deleteAll(userId: Long)

    /**
     * deleteAll clears one user's rows, whereas this clears the table for every user.
     */
    @Query("DELETE FROM user_shelf_books")
    suspend fun deleteAllBooks()
}
