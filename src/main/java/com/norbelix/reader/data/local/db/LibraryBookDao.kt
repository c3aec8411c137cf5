/*
 * Queries the library_books catalogue. It offers full-text search through library_books_fts,
 * filters by category and difficulty, popular and top-rated lists, id lookups, counts for
 * diagnostics and bulk writes. The Flow variants re-run and emit whenever the tables they read
 * change, and the suspend variants return one snapshot. Orderings that must put NULLs last sort
 * first on an IS NULL key, because false (0) sorts before true (1).
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norbelix.reader.data.local.entity.LibraryBookEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface LibraryBookDao {

    // ===== Search (FTS4 full-text) =====
    // JOIN back to the main table to get all columns for mapping.
    @Query("""
        SELECT lb.* FROM library_books_fts fts
        JOIN library_books lb ON lb.id = fts.rowid
        WHERE library_books_fts MATCH :query
        LIMIT 50
    """)
    /**
     * The string goes to MATCH unchanged, so any FTS syntax it holds is interpreted by SQLite.
     * There is no ORDER BY, so the order of the at most 50 rows is unspecified.
     */
    suspend fun searchBooks(query: String): List<LibraryBookEntity>

    // Prefix search.
    @Query("""
        SELECT lb.* FROM library_books_fts fts
        JOIN library_books lb ON lb.id = fts.rowid
        WHERE library_books_fts MATCH :query
        LIMIT 80
    """)
    /**
     * The SQL is the same as searchBooks except for the 80-row cap, so prefix matching comes only
     * from the terms the caller passes.
     */
    suspend fun searchBooksPrefix(query: String): List<LibraryBookEntity>

    @Query("""
        SELECT lb.* FROM library_books_fts fts
        JOIN library_books lb ON lb.id = fts.rowid
        WHERE library_books_fts MATCH :query
        LIMIT 50
    """)
    /**
     * Gives the searchBooks result as a Flow that runs the search again, with the same 50-row cap,
     * after writes to the tables it reads.
     */
    fun searchBooksFlow(query: String): Flow<List<LibraryBookEntity>>

    // ===== By category + difficulty =====
    @Query("SELECT * FROM library_books WHERE category_code = :categoryCode ORDER BY reading_count DESC")
    fun getBooksByCategoryFlow(categoryCode: String): Flow<List<LibraryBookEntity>>

    /**
     * In SQLite a negative LIMIT means no upper bound, so passing -1 returns every book at that
     * level.
     */
    @Query("SELECT * FROM library_books WHERE difficulty_level = :level ORDER BY reading_count DESC LIMIT :limit")
    fun getBooksByDifficultyFlow(level: String, limit: Int): Flow<List<LibraryBookEntity>>

    /**
     * Both filters are exact matches. A book with a null category or level never matches, because
     * = NULL is never true.
     */
    @Query("SELECT * FROM library_books WHERE category_code = :category AND difficulty_level = :level ORDER BY reading_count DESC LIMIT :limit")
    fun getBooksByCategoryAndDifficultyFlow(category: String, level: String, limit: Int): Flow<List<LibraryBookEntity>>

    // ===== Local popular (sort by reading_count). Android 原生 SQLite 不支持
    // DESC NULLS LAST 语法，改用 IS NULL ASC 实现等价语义。 =====
    @Query("SELECT * FROM library_books ORDER BY reading_count IS NULL ASC, reading_count DESC, id DESC LIMIT :limit")
    fun getPopularBooksLocalFlow(limit: Int): Flow<List<LibraryBookEntity>>

    @Query("SELECT * FROM library_books ORDER BY created_at DESC LIMIT :limit")
    fun getRecentBooksFlow(limit: Int): Flow<List<LibraryBookEntity>>

    /**
     * The ordering matches getPopularBooksLocalFlow without a limit. For reading counts 10, NULL,
     * 10 and 3 on ids 1 to 4, the result order is id 3, id 1, id 4, id 2.
     */
    @Query("SELECT * FROM library_books ORDER BY reading_count IS NULL ASC, reading_count DESC, id DESC")
    fun getBooksFlow(): Flow<List<LibraryBookEntity>>

    // ===== By IDs =====
    @Query("SELECT * FROM library_books WHERE id IN (:ids)")
    fun getBooksByIdsFlow(ids: List<Long>): Flow<List<LibraryBookEntity>>

    /**
     * Ids missing from the table, or books at another level, are simply absent from the result.
     */
    @Query("SELECT * FROM library_books WHERE id IN (:ids) AND difficulty_level = :level")
    fun getBooksByIdsAndDifficultyFlow(ids: List<Long>, level: String): Flow<List<LibraryBookEntity>>

    /** 一次性快照（非 Flow）。 */
    @Query("SELECT * FROM library_books WHERE id IN (:ids)")
    suspend fun getBooksByIdsOnce(ids: List<Long>): List<LibraryBookEntity>

    // ===== High-rating local books =====
    // Android 原生 SQLite 不支持 DESC NULLS LAST，用 IS NULL ASC 模拟 NULL LAST 语义。
    @Query("""
        SELECT * FROM library_books
        WHERE rating_count >= :minCount AND rating_average >= :minRating
        ORDER BY rating_average IS NULL ASC, rating_average DESC, id DESC
        LIMIT :limit
    """)
    /**
     * A NULL rating_count or rating_average fails the >= tests, so the IS NULL sort key never
     * meets a NULL here. Books with equal averages are ordered by higher id first.
     */
    fun getTopRatedBooksFlow(minCount: Int, minRating: Double, limit: Int): Flow<List<LibraryBookEntity>>

    /**
     * Returns null when no book has that id.
     */
    @Query("SELECT * FROM library_books WHERE id = :id")
    suspend fun getBook(id: Long): LibraryBookEntity?

    // ===== Category counts =====
    @Query("SELECT category_code, COUNT(*) as count FROM library_books WHERE category_code IS NOT NULL GROUP BY category_code ORDER BY count DESC")
    suspend fun getCategoryBookCounts(): List<CategoryCount>

    // ===== Distinct category codes (with at least 1 book) =====
    @Query("SELECT DISTINCT category_code FROM library_books WHERE category_code IS NOT NULL ORDER BY category_code")
    suspend fun getDistinctCategoryCodes(): List<String>

    // ===== Debug queries =====
    @Query("SELECT COUNT(*) FROM library_books")
    suspend fun getCount(): Int

    @Query("SELECT COUNT(*) FROM library_books WHERE category_code = :categoryCode")
    suspend fun countByCategory(categoryCode: String): Int

    /**
     * Counts exactly the rows that getCategoryBookCounts and getDistinctCategoryCodes leave out.
     */
    @Query("SELECT COUNT(*) FROM library_books WHERE category_code IS NULL")
    suspend fun countNullCategory(): Int

    @Query("SELECT COUNT(*) FROM library_books WHERE category_code IS NOT NULL")
    suspend fun countNotNullCategory(): Int

    /**
     * There is no ORDER BY, so which five rows come back is unspecified.
     */
    @Query("SELECT id, title, category_code FROM library_books LIMIT 5")
    suspend fun debugFirstBooks(): List<DebugBookInfo>

    /**
     * keyword is used as the LIKE pattern as given, so the caller must supply any % wildcards.
     */
    @Query("SELECT id, title, category_code FROM library_books WHERE category_code LIKE :keyword LIMIT 5")
    suspend fun debugSearchCategory(keyword: String): List<DebugBookInfo>

    // ===== Write =====
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(book: LibraryBookEntity)

    /**
     * On a key conflict, REPLACE deletes the stored row and inserts the new entity in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(books: List<LibraryBookEntity>)

    @Query("DELETE FROM library_books WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("DELETE FROM library_books")
    suspend fun deleteAll()

    @Query("SELECT id FROM library_books")
    suspend fun getAllBookIds(): List<Long>

    /**
     * Ids that are not in the table are ignored.
     */
    @Query("DELETE FROM library_books WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)
}
