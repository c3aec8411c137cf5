/*
 * Stores search history with one row per query text, and reads recent rows through the DAO's
 * limited query. Saving a query that already exists refreshes its timestamp and result count.
 * Saving a new query inserts a row and then trims the table to 100 rows.
 */
package com.norbelix.reader.data.repository

import com.norbelix.reader.data.local.db.SearchHistoryDao
import com.norbelix.reader.data.local.entity.SearchHistoryEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

@Singleton
class SearchHistoryRepository @Inject constructor(
    private val dao: SearchHistoryDao
) {
    fun getRecent(limit: Int = 100): Flow<List<SearchHistoryEntity>> = dao.getRecent(limit)

    suspend fun saveQuery(query: String, resultCount: Int) {
        val existing = dao.findByQuery(query)
        // Only a newly inserted row can push the count past the limit, so trimming runs only on
        // this branch.
        if (existing != null) {
            // Update timestamp and result count
            dao.insert(existing.copy(timestamp = System.currentTimeMillis(), resultCount = resultCount))
        } else {
            dao.insert(SearchHistoryEntity(query = query, resultCount = resultCount))
            trimHistory()
        }
    }

    suspend fun deleteByQuery(query: String) {
        dao.deleteByQuery(query)
    }

    suspend fun deleteAll() {
        dao.deleteAll()
    }

    private suspend fun trimHistory() {
        // Rows past the newest 100 are deleted
        dao.getRecent(Int.MAX_VALUE).first().drop(100).forEach { dao.delete(it) }
    }
}
