/*
 * Room DAO for a user's cached vocabulary. The same newest-first query is offered as a Flow and as
 * a one-shot list, writes replace rows by key, and deletes, counts and existence checks are scoped
 * by user, except deleteAllWords.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norbelix.reader.data.local.entity.VocabularyCacheEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface VocabularyDao {
    @Query("SELECT * FROM vocabulary_cache WHERE userId = :userId ORDER BY collectedAt DESC")
    fun getVocabularyFlow(userId: Long): Flow<List<VocabularyCacheEntity>>

    @Query("SELECT * FROM vocabulary_cache WHERE userId = :userId ORDER BY collectedAt DESC")
    suspend fun getVocabularyList(userId: Long): List<VocabularyCacheEntity>

    /**
     * Writes the whole list in one call, and rows that clash on a key are replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<VocabularyCacheEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(entity: VocabularyCacheEntity)

    @Query("DELETE FROM vocabulary_cache WHERE userId = :userId AND wordId = :wordId")
    suspend fun delete(userId: Long, wordId: Long)

    @Query("DELETE FROM vocabulary_cache WHERE userId = :userId")
    suspend fun deleteAll(userId: Long)

    @Query("DELETE FROM vocabulary_cache")
    suspend fun deleteAllWords()

    /**
     * Returns 0 when the user has no cached words.
     */
    @Query("SELECT COUNT(*) FROM vocabulary_cache WHERE userId = :userId")
    suspend fun getCount(userId: Long): Int

    /**
     * Matches the exact word text, not the wordId, and EXISTS yields true or false.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM vocabulary_cache WHERE userId = :userId AND word = :word)")
    suspend fun exists(userId: Long, word: String): Boolean
}
