/*
 * Room access to the book_files metadata: fetch by bookId, upsert that replaces on key conflict,
 * delete one or all rows, total cached size, and every bookId ordered by ascending cachedAt with
 * the oldest first.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norbelix.reader.data.local.entity.BookFileEntity

/**
 * 书籍文件元数据 DAO
 */
@Dao
interface BookFileDao {
    
    @Query("SELECT * FROM book_files WHERE bookId = :bookId")
    suspend fun getBookFile(bookId: Long): BookFileEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveBookFile(entity: BookFileEntity)
    
    @Query("DELETE FROM book_files WHERE bookId = :bookId")
    suspend fun deleteBookFile(bookId: Long)
    
    /**
     * SUM over an empty table yields NULL, hence the Long? return type.
     */
    @Query("SELECT SUM(fileSize) FROM book_files")
    suspend fun getTotalSize(): Long?
    
    @Query("SELECT bookId FROM book_files ORDER BY cachedAt ASC")
    suspend fun getAllBookIds(): List<Long>
    
    @Query("DELETE FROM book_files")
    suspend fun deleteAllBookFiles()
}
