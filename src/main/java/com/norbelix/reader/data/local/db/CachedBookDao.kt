package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import com.norbelix.reader.data.local.entity.CachedBookEntity

@Dao
interface CachedBookDao {

    /**
     * @Upsert updates an existing row in place on conflict instead of running
     * DELETE + INSERT, so rows that reference this one are not affected.
     */
    @Upsert
    suspend fun saveBook(entity: CachedBookEntity)

    /**
     * Newest first by cached_at, so the first element is the most recently saved book.
     */
    @Query("SELECT * FROM cached_books ORDER BY cached_at DESC")
    suspend fun getAllBooks(): List<CachedBookEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM cached_books WHERE id = :id")
    suspend fun getBook(id: Long): CachedBookEntity?

    @Query("DELETE FROM cached_books WHERE id = :id")
    suspend fun deleteBook(id: Long)

    @Query("DELETE FROM cached_books")
    suspend fun clearAll()
}
