/*
 * Wraps the Lexile API so that test submission, stats, history and asked question ids all come
 * back as Kotlin Result values, with local copies kept in PreferencesDataStore. Each call turns a
 * non-success response into a failure carrying the server message or a fallback text. Submission
 * and the asked-ids refresh first check privacy consent. A successful submit merges the round's
 * ids into the local cache, while refreshAskedIds replaces that cache with the server set.
 * syncFromData replays a stored pending submission through submitTest and then caches the latest
 * and highest Lexile.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.api.LexileApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.LexileAnswerDTO
import com.norbelix.reader.data.model.LexileRecord
import com.norbelix.reader.data.model.LexileStat
import com.norbelix.reader.data.model.LexileSubmitResult
import com.norbelix.reader.data.model.LexileTestSubmitDTO
import com.norbelix.reader.ui.screens.lexile.LexilePendingPayload
import com.norbelix.reader.ui.screens.lexile.engine.LexileAnswerRecord
import com.norbelix.reader.ui.screens.lexile.engine.LexileCatEngine
import com.norbelix.reader.ui.screens.lexile.engine.LexileResult
import com.norbelix.reader.util.PrivacyManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

private const val TAG = "LexileRepository"

/**
 * 蓝思测试仓库：管理测试结果提交、汇总与历史拉取，以及已答题号的本地缓存。
 *
 * 隐私开关：未同意隐私时，[submitTest] 直接跳过云端提交，仅返回失败结果。
 *
 * 已答题 id 本地缓存：每次提交成功后会把本轮题号合并到 DataStore；
 * [refreshAskedIds] 出现异常时回退到本地缓存。
 */
@Singleton
class LexileRepository @Inject constructor(
    private val api: LexileApi,
    private val privacyManager: PrivacyManager,
    private val preferences: PreferencesDataStore
) {

    /**
     * 提交本轮蓝思测试结果。
     * - privacyManager.isAgreed() == false：直接返回 Result.failure(IllegalStateException("PRIVACY_NOT_AGREED"))
     * - 否则上报后端；后端返回失败或异常返回 Result.failure；成功将本轮题号合并到本地已答题号缓存。
     */
    suspend fun submitTest(
        result: LexileResult,
        history: List<LexileAnswerRecord>,
        startedAtMs: Long,
        finishedAtMs: Long,
        appVersion: String?
    ): Result<LexileSubmitResult> {
        // The check runs before the DTO is built, so without consent nothing is sent and the
        // asked-id cache is left unchanged.
        if (!privacyManager.isAgreed()) {
            Log.i(TAG, "隐私未同意，跳过提交")
            return Result.failure(IllegalStateException("PRIVACY_NOT_AGREED"))
        }
        // Arguments are positional: the count is history.size, and the duration is finishedAtMs
        // minus startedAtMs, so a start of 1000 and a finish of 61000 give 60000.
        val dto = LexileTestSubmitDTO(
            result.lexile,
            history.size,
            finishedAtMs - startedAtMs,
            startedAtMs,
            finishedAtMs,
            appVersion,
            history.map { it.toDto() }
        )
        return try {
            val response = api.submitTest(dto)
            if (response.isSuccess) {
                // 将本轮题号合并到本地已答题号缓存。
                preferences.addLexileAskedIds(history.map { it.questionId })
                // The ids are already merged by this point, so a success response with null data
                // still records them but returns a failure.
                val data = response.data ?: return Result.failure(IllegalStateException("空响应"))
                Result.success(data)
            } else {
                Result.failure(Exception(response.message ?: "提交失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "提交蓝思测试结果失败", e)
            // Exceptions thrown while writing the preferences are also caught here and returned as
            // a failure.
            Result.failure(e)
        }
    }

    /** 获取蓝思汇总 */
    suspend fun fetchStat(): Result<LexileStat?> {
        return try {
            val response = api.getStat()
            if (response.isSuccess) {
                // A success with null data stays a success(null), unlike fetchHistory.
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "查询失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "拉取蓝思汇总失败", e)
            Result.failure(e)
        }
    }

    /** 拉取测试历史 */
    suspend fun fetchHistory(page: Int = 0, size: Int = 20): Result<List<LexileRecord>> {
        return try {
            val response = api.getHistory(page, size)
            // Here null data on a success response becomes a failure that uses the message or the
            // fallback text.
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "查询失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "拉取蓝思历史失败", e)
            Result.failure(e)
        }
    }

    /**
     * 拉取云端已答题号。
     *
     * - 未同意隐私：直接返回本地缓存。
     * - 已同意：优先云端，异常时回退到 [PreferencesDataStore] 的本地缓存；
     *   云端返回的集合会整体覆写本地缓存。
     */
    suspend fun refreshAskedIds(): Result<Set<Int>> {
        if (!privacyManager.isAgreed()) {
            // Without consent, only the local cache is read and no network call is made.
            return Result.success(preferences.getLexileAskedIdsSync())
        }
        return try {
            val response = api.getAskedQuestionIds()
            if (response.isSuccess) {
                // Null data becomes an empty set, and saving it clears the local cache.
                val ids = response.data?.toSet() ?: emptySet()
                preferences.saveLexileAskedIds(ids)
                Result.success(ids)
            } else {
                // A non-success response is returned as a failure with no local fallback; only a
                // thrown exception falls back to the cache.
                Result.failure(Exception(response.message ?: "查询失败"))
            }
        } catch (e: Exception) {
            // Callers get a success here as well, so they cannot tell cached ids from server ids.
            Log.e(TAG, "拉取已答题号失败，回退本地缓存", e)
            // 异常时返回本地缓存，不抛错。
            Result.success(preferences.getLexileAskedIdsSync())
        }
    }

    /**
     * 获取本地缓存的已答题号（不触发网络）。
     */
    suspend fun cachedAskedIds(): Set<Int> = preferences.getLexileAskedIdsSync()

    /**
     * 用户登录后同步：先补交上次提交失败留下的待提交结果（成功后清除），再拉取蓝思汇总写入本地缓存。
     */
    suspend fun syncFromData(userId: Long) {
        // A null or empty string, or JSON that fails to decode, leaves pending null, and nothing
        // is resubmitted.
        val pending = preferences.getLexilePendingSubmitSync()?.takeIf { it.isNotEmpty() }?.let { raw ->
            runCatching { Json { ignoreUnknownKeys = true }.decodeFromString(LexilePendingPayload.serializer(), raw) }.getOrNull()
        }
        if (pending != null) {
            val result = LexileResult(
                pending.finalLexile,
                LexileCatEngine.levelLabel(pending.finalLexile),
                LexileCatEngine.levelDescription(pending.finalLexile)
            )
            // If the submit fails or consent is missing, the payload is kept so a later sync can
            // retry it.
            submitTest(result, pending.history, pending.startedAtMs, pending.finishedAtMs, null).onSuccess {
                Log.i(TAG, "待提交蓝思结果已补交 (userId=$userId)")
                preferences.clearLexilePendingSubmit()
            }
        }
        // The cache is written only when the stats fetch succeeds with non-null data and testCount
        // is above zero, stamped with the current time.
        fetchStat().getOrNull()?.takeIf { it.testCount > 0 }?.let { stat ->
            preferences.saveLexileCache(stat.latestLexile, stat.highestLexile, System.currentTimeMillis())
        }
    }

    private fun LexileAnswerRecord.toDto(): LexileAnswerDTO = LexileAnswerDTO(
        questionId,
        isCorrect,
        selectedOption,
        correctOption,
        estimatedLexileAfter,
        durationMs,
        seq
    )
}
