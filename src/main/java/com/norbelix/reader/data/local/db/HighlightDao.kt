/*
 * Reads and writes a user's highlights for a book. A row counts as live while deleted_at is null.
 * Local inserts skip keys that already exist, and upsertAll overwrites rows with pulled data.
 * getClientEntries returns every row, deleted ones included, for merge comparison.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert

import com.norbelix.reader.data.local.entity.HighlightEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface HighlightDao {
    /**
     * With IGNORE, a row whose key already exists keeps its stored values and the new entity is
     * silently dropped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOne(entity: HighlightEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(items: List<HighlightEntity>)

    /**
     * 拉取结果按主键 upsert。与 [insertAll] 的区别：已存在的行会被更新，
     * 而不是被忽略。
     */
    @Upsert
    suspend fun upsertAll(items: List<HighlightEntity>)

    /**
     * Hides soft-deleted rows, while getAllByBook below includes them.
     */
    @Query("SELECT * FROM highlights WHERE user_id=:userId AND book_id=:bookId AND deleted_at IS NULL ORDER BY created_at DESC")
    suspend fun getByBook(userId: Long, bookId: Long): List<HighlightEntity>

    @Query("SELECT * FROM highlights WHERE user_id=:userId AND book_id=:bookId ORDER BY created_at DESC")
    suspend fun getAllByBook(userId: Long, bookId: Long): List<HighlightEntity>

    /** 常驻监听：持有订阅期间本地高亮表任何写入都自动 re-emit。 */
    @Query("SELECT * FROM highlights WHERE user_id=:userId AND book_id=:bookId AND deleted_at IS NULL ORDER BY created_at DESC")
    fun getByBookFlow(userId: Long, bookId: Long): Flow<List<HighlightEntity>>

    /**
     * Returns the number of rows removed; 0 means that user has no live highlight with this uuid
     * in this book.
     */
    @Query("DELETE FROM highlights WHERE user_id=:userId AND client_uuid=:clientUuid AND book_id=:bookId AND deleted_at IS NULL")
    suspend fun deleteByClientUuid(userId: Long, bookId: Long, clientUuid: String): Int

    /** 软删除——把 deleted_at 写为删除时刻，不真删行。 */
    @Query("UPDATE highlights SET deleted_at = :deletedAt WHERE user_id=:userId AND client_uuid=:clientUuid AND book_id=:bookId AND deleted_at IS NULL")
    suspend fun softDeleteByClientUuid(userId: Long, bookId: Long, clientUuid: String, deletedAt: Long): Int

    /**
     * This is not filtered by user, so it removes every user's highlights for the book, including
     * soft-deleted ones.
     */
    @Query("DELETE FROM highlights WHERE book_id=:bookId")
    suspend fun deleteAllByBook(bookId: Long): Int

    /**
     * 把本地书 id 对应行的 `cloud_book_id` 回填为云端 id（仅填充尚为空的行）。
     */
    @Query("""
        UPDATE highlights
        SET cloud_book_id = :cloudBookId
        WHERE book_id = :bookId AND cloud_book_id IS NULL
    """)
    /**
     * Returns the number of rows changed. Rows that already hold a cloud_book_id keep it, so a
     * repeated call returns 0.
     */
    suspend fun backfillCloudBookId(bookId: Long, cloudBookId: Long): Int

    /**
     * 全集查询（含已删除），max-merge upsert 比对用。
     * 仅返回同一用户、同一本书的行。
     */
    @Query("SELECT client_uuid, updated_at FROM highlights WHERE user_id=:userId AND book_id=:bookId")
    suspend fun getClientEntries(userId: Long, bookId: Long): List<HighlightClientEntry>

    /** 取某用户的全部高亮（含已删除、不分书）。 */
    @Query("SELECT * FROM highlights WHERE user_id=:userId")
    suspend fun getAllForUser(userId: Long): List<HighlightEntity>
}
