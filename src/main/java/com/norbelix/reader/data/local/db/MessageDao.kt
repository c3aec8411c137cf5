/*
 * Caches messages for each user and scope. Batches from the server arrive through upsertAll and
 * overwrite local rows. Both the one-shot read and the observed Flow list unread rows first, then
 * by descending seq, and return 200 rows by default. maxLocalSeq reports the highest seq held.
 * Read state changes per message through updateIsRead, or in bulk through markReadUpTo for every
 * row at or below a seq.
 */
package com.norbelix.reader.data.local.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import com.norbelix.reader.data.local.entity.MessageEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface MessageDao {
    /** Upsert 一批消息（后端返回的数据覆盖本地）。 */
    @Upsert
    suspend fun upsertAll(items: List<MessageEntity>)

    /** 某 scope 下最新 N 条（未读优先，再按 seq 倒序）。 */
    @Query("""
        SELECT * FROM messages
         WHERE scope = :scope AND user_id = :userId
         ORDER BY is_read ASC, seq DESC
         LIMIT :limit
    """)
    /**
     * is_read ASC puts unread (0) before read (1). For rows with seq 5 read, seq 7 unread and seq
     * 6 unread, the order is 7, 6, 5.
     */
    suspend fun getByScope(scope: String, userId: Long, limit: Int = 200): List<MessageEntity>

    /** 某 user+scope 下的未读条数。 */
    @Query("SELECT COUNT(*) FROM messages WHERE user_id = :userId AND is_read = 0 AND scope = :scope")
    suspend fun countUnread(userId: Long, scope: String): Int

    /** 单条消息 isRead 状态更新（本地乐观更新）。 */
    @Query("UPDATE messages SET is_read = :isRead WHERE message_id = :msgId")
    suspend fun updateIsRead(msgId: String, isRead: Boolean)

    /** 当前 scope 下有序的消息 Flow（监听 UI）。 */
    @Query("""
        SELECT * FROM messages
         WHERE scope = :scope AND user_id = :userId
         ORDER BY is_read ASC, seq DESC
         LIMIT :limit
    """)
    /**
     * The Flow runs this query again and emits a new list after writes to messages, such as
     * updateIsRead or markReadUpTo.
     */
    fun observeByScope(scope: String, userId: Long, limit: Int = 200): kotlinx.coroutines.flow.Flow<List<MessageEntity>>

    /** 当前 scope+user 下最大 seq（无消息返回 0）。 */
    @Query("SELECT COALESCE(MAX(seq), 0) FROM messages WHERE scope = :scope AND user_id = :userId")
    suspend fun maxLocalSeq(scope: String, userId: Long): Long

    /** 高水位批量标记已读：把该 user+scope 下 seq <= readSeqId 的未读行置为已读。 */
    @Query("UPDATE messages SET is_read = 1 WHERE user_id = :userId AND scope = :scope AND seq <= :readSeqId AND is_read = 0")
    suspend fun markReadUpTo(scope: String, userId: Long, readSeqId: Long): Int

    /** 测试专用：清空全表。 */
    @Query("DELETE FROM messages")
    suspend fun clearAllForTest()

    /** 用户级全清。 */
    @Query("DELETE FROM messages WHERE user_id = :userId")
    suspend fun clearAll(userId: Long)
}
