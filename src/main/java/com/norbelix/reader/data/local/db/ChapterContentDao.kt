/*
 * Stores and reads cached chapter text in cached_chapter_contents, with each row addressed by book
 * id and chapter index. Callers write one chapter at a time, read one chapter or all of a book's
 * chapters in index order, and delete either one chapter or a whole book. The count and oldest-row
 * queries let a caller measure a book's cache and pick its earliest-cached chapter to evict.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norbelix.reader.data.local.entity.ChapterContentEntity

@Dao
interface ChapterContentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContent(entity: ChapterContentEntity)

    /**
     * Returns null when that chapter of that book has not been cached.
     */
    @Query("SELECT * FROM cached_chapter_contents WHERE book_id = :bookId AND chapter_index = :chapterIndex")
    suspend fun getContent(bookId: Long, chapterIndex: Int): ChapterContentEntity?

    @Query("SELECT * FROM cached_chapter_contents WHERE book_id = :bookId ORDER BY chapter_index ASC")
    suspend fun getAllContentForBook(bookId: Long): List<ChapterContentEntity>

    /**
     * Deleting a chapter that is not cached affects no rows and does not fail.
     */
    @Query("DELETE FROM cached_chapter_contents WHERE book_id = :bookId AND chapter_index = :chapterIndex")
    suspend fun deleteContent(bookId: Long, chapterIndex: Int)

    @Query("DELETE FROM cached_chapter_contents WHERE book_id = :bookId")
    suspend fun deleteAllContentForBook(bookId: Long)

    /**
     * Get count of cached chapters for a book
     */
    @Query("SELECT COUNT(*) FROM cached_chapter_contents WHERE book_id = :bookId")
    suspend fun getCachedChapterCount(bookId: Long): Int

    /**
     * Get oldest cached chapter
     */
    @Query("SELECT * FROM cached_chapter_contents WHERE book_id = :bookId ORDER BY cached_at ASC LIMIT 1")
    suspend fun getOldestCachedChapter(bookId: Long): ChapterContentEntity?
}
