/*
 * Room DAO for per-user sessions addressed by user and scope. A Flow lists them with pinned rows
 * first and then the most recently active, and the writes upsert rows, clear them or lower unread
 * counts.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.norbelix.reader.data.local.entity.SessionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SessionDao {
    @Query("SELECT * FROM sessions WHERE user_id = :userId ORDER BY pinned DESC, last_active_time DESC")
    fun observeByUserId(userId: Long): Flow<List<SessionEntity>>

    /**
     * LIMIT 1 returns a single row even if several share the pair, and null when none match.
     */
    @Query("SELECT * FROM sessions WHERE user_id = :userId AND scope = :scope LIMIT 1")
    suspend fun get(userId: Long, scope: String): SessionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(sessions: List<SessionEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(session: SessionEntity)

    /**
     * Removes only this user's sessions, whereas clearAllForTest wipes the rows of every user.
     */
    @Query("DELETE FROM sessions WHERE user_id = :userId")
    suspend fun clearAll(userId: Long)

    /** 降低指定会话的未读数（减 delta，最小为 0） */
    @Query("UPDATE sessions SET unread_count = MAX(0, unread_count - :delta) WHERE user_id = :userId AND scope = :scope")
    suspend fun decrementUnread(userId: Long, scope: String, delta: Int)

    @Query("DELETE FROM sessions")
    suspend fun clearAllForTest() // 仅测试环境使用
}
