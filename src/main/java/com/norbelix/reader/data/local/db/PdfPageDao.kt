/*
 * Keeps PDF page rows addressed by book id and page index. Pages are written in batches and read
 * singly or as an inclusive range ordered by index.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norbelix.reader.data.local.entity.PdfPageEntity

@Dao
interface PdfPageDao {
    /**
     * On a key conflict, REPLACE deletes the stored page row and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<PdfPageEntity>)

    /**
     * Returns null when that page is not stored.
     */
    @Query("SELECT * FROM pdf_pages WHERE book_id = :bookId AND page_index = :pageIndex")
    suspend fun get(bookId: Long, pageIndex: Int): PdfPageEntity?

    @Query("SELECT * FROM pdf_pages WHERE book_id = :bookId AND page_index BETWEEN :from AND :to ORDER BY page_index")
    suspend fun getRange(bookId: Long, from: Int, to: Int): List<PdfPageEntity>

    @Query("DELETE FROM pdf_pages WHERE book_id = :bookId")
    suspend fun deleteByBook(bookId: Long)
}
