/*
 * Caches the user's saved words in Room and keeps them aligned with the server. Reads come from a
 * Room flow that logs errors and emits an empty list instead. syncFromNetwork sends the last sync
 * timestamp and stores whatever words come back. forceFullSync fetches every word and replaces
 * this user's cache. Both run on a private IO scope and call onComplete in finally. Server
 * timestamps are strings turned into epoch millis for storage, and mapToDisplayModel formats them
 * back into local ISO strings for display.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.VocabularyDao
import com.norbelix.reader.data.local.entity.VocabularyCacheEntity
import com.norbelix.reader.data.model.VocabularyWord
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

private const val TAG = "VocabularyRepository"

/**
 * 生词仓库
 *
 * 简化的增量同步 + Room 本地缓存
 */
@Singleton
class VocabularyRepository @Inject constructor(
    private val vocabularyDao: VocabularyDao,
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore
) {
    /**
     * Same pattern as the shelf repository: a supervised IO scope that is never cancelled here, so
     * syncs outlive their callers.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 获取本地缓存的生词 Flow（供 ViewModel 订阅）
     */
    fun getVocabularyFlow(userId: Long): Flow<List<VocabularyCacheEntity>> =
        vocabularyDao.getVocabularyFlow(userId)
            .map { list ->
                Log.d("VocabularyRepository", "从 Room 返回 ${list.size} 条生词")
                // Passes the list through unchanged; only logs its size.
                list
            }
            .catch { e ->
                Log.e("VocabularyRepository", "Room 查询失败", e)
                // After an error, one empty list is emitted and the flow completes.
                emit(emptyList())
            }

    /**
     * 将 VocabularyCacheEntity 映射为 VocabularyWord (UI 模型)
     */
    fun mapToDisplayModel(entity: VocabularyCacheEntity): VocabularyWord =
        VocabularyWord(
            id = entity.id,
            word = entity.word,
            memoryStrength = entity.memoryStrength,
            translation = entity.translation,
            contextSentence = entity.contextSentence,
            sourceBookId = entity.sourceBookId,
            createdAt = formatTimestamp(entity.createdAt),
            updatedAt = formatTimestamp(entity.updatedAt),
            nextReviewAt = entity.nextReviewAt?.let { formatTimestamp(it) },
            easeFactor = entity.easeFactor,
            reviewCount = entity.reviewCount,
            correctCount = entity.correctCount,
            intervalDays = entity.intervalDays,
            masteryLevel = entity.masteryLevel,
            audioUrl = entity.audioUrl,
            definitions = entity.definitions,
            exampleSentences = entity.exampleSentences,
            lastReviewAt = entity.lastReviewAt?.let { formatTimestamp(it) }
        )

    /**
     * 从网络同步生词（增量）并写入 Room
     */
    fun syncFromNetwork(userId: Long, onComplete: (() -> Unit)? = null) {
        // Returns at once. Completion is signalled only through onComplete, which also runs after
        // failures.
        repositoryScope.launch {
            try {
                // The stored value is sent as-is as the server's starting point for changed words.
                val lastSync = preferencesDataStore.getVocabularySyncTimestampSync()
                Log.d("VocabularyRepository", "开始同步生词，上次同步时间: $lastSync")
                val result = userApi.syncVocabulary(userId.toString(), lastSync)
                Log.d("VocabularyRepository", "同步返回: isSuccess=${result.isSuccess}")

                if (result.isSuccess && result.data != null) {
                    val syncResult = result.data

                    // 只有下载到数据时才写入本地
                    if (syncResult.data.isNotEmpty()) {
                        // Each word gets the current time as cachedAt. Unparsable timestamps in
                        // the reply become the current time as well.
                        val entities = syncResult.data.map { word -> word.toCacheEntity(userId) }
                        // Only returned words are written. Words already cached but missing from
                        // this reply stay in the cache.
                        vocabularyDao.insertAll(entities)
                        Log.d("VocabularyRepository", "已写入 ${entities.size} 条生词到缓存")
                    }

                    // The timestamp is saved even when no words came back. It uses the server's
                    // clock, so the next request does not depend on the device time.
                    preferencesDataStore.saveVocabularySyncTimestamp(syncResult.serverTime)
                    Log.d("VocabularyRepository", "同步完成，服务器时间: ${syncResult.serverTime}")
                } else {
                    // The stored timestamp is left unchanged, so the next sync asks again from the
                    // same point.
                    Log.e("VocabularyRepository", "同步接口失败: ${result.error}")
                }
            } catch (e: Exception) {
                Log.e("VocabularyRepository", "同步异常", e)
            } finally {
                // Runs after success, reported failure or exception alike.
                onComplete?.invoke()
            }
        }
    }

    /**
     * 强制全量同步
     */
    fun forceFullSync(userId: Long, onComplete: (() -> Unit)? = null) {
        repositoryScope.launch {
            try {
                Log.d("VocabularyRepository", "强制全量同步生词")
                val result = userApi.getUserVocabulary(userId.toString())
                Log.d("VocabularyRepository", "全量同步返回: isSuccess=${result.isSuccess}")

                if (result.isSuccess && result.data != null) {
                    val words = result.data
                    // An empty server list leaves the cache untouched, but the sync timestamp is
                    // still updated below.
                    if (words.isNotEmpty()) {
                        val entities = words.map { word -> word.toCacheEntity(userId) }
                        // 全量同步：先清后插
                        vocabularyDao.deleteAll(userId)
                        vocabularyDao.insertAll(entities)
                        Log.d("VocabularyRepository", "全量同步完成，写入 ${entities.size} 条生词")
                    }
                    // Uses the device clock here, unlike syncFromNetwork, which stores the
                    // server's time.
                    preferencesDataStore.saveVocabularySyncTimestamp(System.currentTimeMillis())
                } else {
                    Log.e("VocabularyRepository", "全量同步失败: ${result.error}")
                }
            } catch (e: Exception) {
                Log.e("VocabularyRepository", "全量同步异常", e)
            } finally {
                onComplete?.invoke()
            }
        }
    }

    /**
     * 从本地缓存删除生词
     */
    suspend fun deleteWord(userId: Long, wordId: Long) {
        // Removes the row from the local cache only; no server call is made.
        vocabularyDao.delete(userId, wordId)
    }

    /**
     * 获取本地缓存的生词数量
     */
    suspend fun getCachedCount(userId: Long): Int =
        vocabularyDao.getCount(userId)

    /**
     * 检查单词是否已存在于缓存中
     */
    suspend fun exists(userId: Long, word: String): Boolean =
        vocabularyDao.exists(userId, word)

    // ========== 工具方法 ==========

    /** The server's word as a cache row; cachedAt is read per word. */
    private fun VocabularyWord.toCacheEntity(userId: Long) = VocabularyCacheEntity(
        id = id,
        userId = userId,
        word = word,
        memoryStrength = memoryStrength,
        translation = translation,
        contextSentence = contextSentence,
        sourceBookId = sourceBookId,
        createdAt = parseTimestamp(createdAt),
        updatedAt = parseTimestamp(updatedAt),
        nextReviewAt = nextReviewAt?.let { parseTimestamp(it) },
        easeFactor = easeFactor ?: 2.5,
        reviewCount = reviewCount,
        correctCount = correctCount,
        intervalDays = intervalDays,
        masteryLevel = masteryLevel,
        audioUrl = audioUrl,
        definitions = definitions,
        exampleSentences = exampleSentences,
        lastReviewAt = lastReviewAt?.let { parseTimestamp(it) },
        cachedAt = System.currentTimeMillis()
    )

    /**
     * Never returns null. A null string or one that cannot be parsed becomes the current time, so
     * "abc" gets the moment of caching while "1700000000000" is kept as those millis.
     */
    private fun parseTimestamp(timestamp: String?): Long {
        if (timestamp == null) return System.currentTimeMillis()
        return try {
            // 尝试解析 ISO 格式时间戳
            val dateTime = LocalDateTime.parse(timestamp.replace("Z", ""))
            // A trailing "Z" marks the string as UTC and it is read in that zone; a string without
            // it is read as device-local time. formatTimestamp shows the result in the system zone.
            val zone: ZoneId = if (timestamp.endsWith("Z")) ZoneOffset.UTC else ZoneId.systemDefault()
            // The chosen zone fixes the instant: a UTC string and the same digits without "Z" give
            // different millis unless the device zone is UTC.
            dateTime.atZone(zone).toInstant().toEpochMilli()
        } catch (e: Exception) {
            try {
                // 尝试解析为毫秒时间戳
                timestamp.toLong()
            } catch (e2: Exception) {
                // Reached when the string is neither an ISO local date-time nor a number.
                System.currentTimeMillis()
            }
        }
    }

    /**
     * Converts stored millis back to a wall-clock time in the device's current zone, with no zone
     * or offset in the result.
     */
    private fun formatTimestamp(timestamp: Long): String {
        return try {
            val dateTime = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(timestamp),
                ZoneId.systemDefault()
            )
            // ISO_LOCAL_DATE_TIME prints the date and time joined by "T", with seconds and
            // fractions only when present. A formatting error yields an empty string.
            dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        } catch (e: Exception) {
            ""
        }
    }
}
