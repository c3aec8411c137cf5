/*
 * Stores one PDF row per book id in pdf_books and supports replace-on-conflict save, lookup and
 * delete.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norbelix.reader.data.local.entity.PdfBookEntity

@Dao
interface PdfBookDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: PdfBookEntity)

    /**
     * Returns null when the book has no row.
     */
    @Query("SELECT * FROM pdf_books WHERE book_id = :bookId")
    suspend fun get(bookId: Long): PdfBookEntity?

    @Query("DELETE FROM pdf_books WHERE book_id = :bookId")
    suspend fun delete(bookId: Long)
}
