/*
 * Saves and reads one reading-progress row per book id, in both suspend and blocking forms. It
 * also fills in cloud_book_id once the cloud id is known.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norbelix.reader.data.local.entity.ReadingProgressEntity

@Dao
interface ReadingProgressDao {
    /**
     * On a key conflict, REPLACE deletes the stored row and inserts the new one, so the last save
     * wins.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveProgress(entity: ReadingProgressEntity)

    @Query("SELECT * FROM reading_progress WHERE book_id = :bookId")
    suspend fun getProgress(bookId: Long): ReadingProgressEntity?

    @Query("DELETE FROM reading_progress WHERE book_id = :bookId")
    suspend fun deleteProgress(bookId: Long)

    /**
     * Clears progress for every book at once.
     */
    @Query("DELETE FROM reading_progress")
    suspend fun deleteAllProgress()

    // Synchronous (non-suspend) variants; run on the calling thread.
    @Query("SELECT * FROM reading_progress WHERE book_id = :bookId")
    fun getProgressSync(bookId: Long): ReadingProgressEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertSync(entity: ReadingProgressEntity)

    /**
     * 把本地书 id 对应行的 `cloud_book_id` 回填为云端 id（仅填充尚为空的行）。
     * 用 UPDATE 原地修改，不插入新行。
     */
    @Query("""
        UPDATE reading_progress
        SET cloud_book_id = :cloudBookId
        WHERE book_id = :bookId AND cloud_book_id IS NULL
    """)
    /**
     * Returns the number of rows changed. A row that already holds a cloud id is left alone, so a
     * repeated call returns 0.
     */
    suspend fun backfillCloudBookId(bookId: Long, cloudBookId: Long): Int
}
