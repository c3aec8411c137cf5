/*
 * Keeps one epub cache record per book id in epub_caches and supports the lookups, deletes, id
 * list and total byte size that cache management needs.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norbelix.reader.data.local.entity.EpubCacheEntity

@Dao
interface EpubCacheDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveCache(entity: EpubCacheEntity)

    /**
     * Returns null when the book has no cache row; hasCache answers the same question without
     * loading the row.
     */
    @Query("SELECT * FROM epub_caches WHERE book_id = :bookId")
    suspend fun getCache(bookId: Long): EpubCacheEntity?

    @Query("DELETE FROM epub_caches WHERE book_id = :bookId")
    suspend fun deleteCache(bookId: Long)

    @Query("DELETE FROM epub_caches")
    suspend fun deleteAllCaches()

    @Query("SELECT book_id FROM epub_caches")
    suspend fun getAllCachedBookIds(): List<Long>

    /**
     * SUM over no rows gives SQL NULL, so an empty table returns null rather than 0.
     */
    @Query("SELECT SUM(size_bytes) FROM epub_caches")
    suspend fun getTotalCacheSize(): Long?

    @Query("SELECT EXISTS(SELECT 1 FROM epub_caches WHERE book_id = :bookId)")
    suspend fun hasCache(bookId: Long): Boolean
}
