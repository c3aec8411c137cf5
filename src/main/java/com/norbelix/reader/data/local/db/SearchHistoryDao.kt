/*
 * Room DAO for search history that shows recent searches newest first, while inserts, lookups and
 * deletes work by query text or by whole entry.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norbelix.reader.data.local.entity.SearchHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SearchHistoryDao {
    @Query("SELECT * FROM search_history ORDER BY searchedAt DESC LIMIT :limit")
    fun getRecent(limit: Int = 100): Flow<List<SearchHistoryEntity>>

    /**
     * REPLACE overwrites a row that conflicts on its key, so inserting an entry again refreshes it
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: SearchHistoryEntity)

    /**
     * Removes every row with exactly this text, not just one.
     */
    @Query("DELETE FROM search_history WHERE query = :query")
    suspend fun deleteByQuery(query: String)

    @Query("DELETE FROM search_history")
    suspend fun deleteAll()

    @Query("SELECT * FROM search_history WHERE query = :query LIMIT 1")
    suspend fun findByQuery(query: String): SearchHistoryEntity?

    @Delete
    suspend fun delete(entry: SearchHistoryEntity)
}
