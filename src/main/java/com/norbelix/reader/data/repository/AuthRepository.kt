/*
 * Keeps the signed-in state in the preferences store, turns a token refresh call into one of three
 * outcomes, and wipes local data on sign-out. Sign-in writes the tokens first and then raises the
 * logged-in flag that isLoggedInFlow exposes. refreshAccessToken only classifies the result; the
 * caller decides whether to store new tokens or clear the old ones. logout tries the server call
 * first, then clears preferences and the reading tables whatever the server answered.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.AppDatabase
import com.norbelix.reader.data.model.LogoutRequest
import com.norbelix.reader.data.model.RefreshRequest
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import retrofit2.HttpException

// 登录态存取、token 刷新与登出清理。
@Singleton
class AuthRepository @Inject constructor(
    private val preferencesDataStore: PreferencesDataStore,
    private val appDatabase: AppDatabase,
    private val refreshUserApi: UserApi,
) {

    /**
     * Reads straight from the preferences store, so it reflects every writer of the flag,
     * including clearLoginState and logout.
     */
    val isLoggedInFlow: Flow<Boolean> = preferencesDataStore.isLoggedIn

    /**
     * Leaves any stored refresh token untouched, so an older one can remain alongside the new
     * access token.
     */
    suspend fun saveLoginState(token: String) {
        preferencesDataStore.saveToken(token)
        preferencesDataStore.setLoggedIn(true)
    }

    suspend fun saveLoginState(accessToken: String, refreshToken: String?) {
        preferencesDataStore.saveToken(accessToken)
        // A null refresh token keeps whichever refresh token was stored before instead of erasing
        // it.
        if (refreshToken != null) {
            preferencesDataStore.saveRefreshToken(refreshToken)
        }
        // The flag is raised only after the tokens are written, so a logged-in state never
        // precedes its access token.
        preferencesDataStore.setLoggedIn(true)
    }

    suspend fun clearLoginState() {
        preferencesDataStore.clearUserData()
    }

    // refresh 三态分类结果。
    // - Success: backend 成功且 data 非 null、accessToken 非空白 → 调用方落盘新 token
    // - Terminal: backend 业务拒绝（任意 code）/ HttpException 非 5xx → 调用方清 token + 强制重登
    // - Transient: IOException / HTTP 5xx / 其它未分类异常 → 调用方不清 token
    sealed class RefreshOutcome {
        data class Success(val accessToken: String, val refreshToken: String?) : RefreshOutcome()
        object Terminal : RefreshOutcome()
        object Transient : RefreshOutcome()
    }

    // 新 refreshToken 为空白时沿用传入的 refreshToken。
    internal suspend fun refreshAccessToken(refreshToken: String, deviceId: String): RefreshOutcome =
        try {
            // Any exception thrown by this call is sorted by the catch blocks below rather than by
            // the response checks.
            val response = refreshUserApi.refreshToken(RefreshRequest(refreshToken, deviceId))
            // All three checks must pass; for example, a successful response whose accessToken is
            // "  " falls to the else branch and becomes Terminal.
            if (response.isSuccess && response.data != null && response.data!!.accessToken.isNotBlank()) {
                val data = response.data!!
                RefreshOutcome.Success(data.accessToken, data.refreshToken.takeIf { it.isNotBlank() } ?: refreshToken)
            } else {
                // backend 业务拒绝或坏响应：无论 code 均视为 terminal，仅日志区分 401/403
                if (response.code == 401 || response.code == 403) {
                    Log.w(TAG, "refresh terminal (body code=${response.code}): ${response.message}")
                    RefreshOutcome.Terminal
                } else {
                    Log.w(TAG, "refresh terminal (code=${response.code}): ${response.message}")
                    RefreshOutcome.Terminal
                }
            }
        } catch (e: IOException) {
            Log.w(TAG, "refresh transient (IOException): ${e.message}")
            RefreshOutcome.Transient
        } catch (e: HttpException) {
            // This range decides whether tokens survive: HTTP 503 yields Transient and keeps them,
            // while HTTP 401 or 404 yields Terminal.
            if (e.code() in 500..599) {
                Log.w(TAG, "refresh transient (HTTP ${e.code()}): ${e.message}")
                RefreshOutcome.Transient
            } else {
                Log.w(TAG, "refresh terminal (HTTP ${e.code()}): ${e.message}")
                RefreshOutcome.Terminal
            }
        } catch (e: Exception) {
            // 未预期错误（非 IO / HTTP）：保守当 transient 不清 token，避免 backend bug / 解析 bug 误杀
            Log.w(TAG, "refresh unclassified exception: ${e.message}", e)
            // This handler must stay last; placed before the IOException or HttpException
            // handlers, it would turn every failure into Transient.
            RefreshOutcome.Transient
        }

    suspend fun logout() {
        val deviceId = preferencesDataStore.getOrGenerateDeviceIdSync()
        try {
            refreshUserApi.logout(LogoutRequest(deviceId))
        } catch (e: Exception) {
            // ignore server-side failure; proceed with local cleanup
            Log.w(TAG, "server logout failed; proceed local cleanup: ${e.message}")
        }
        // 物理清空本地用户数据与阅读数据
        preferencesDataStore.clearUserData()
        // Each DAO call clears one table in sequence; if one throws, logout aborts with the
        // preferences already cleared and the later tables left intact.
        appDatabase.bookFileDao().deleteAllBookFiles()
        appDatabase.readingProgressDao().deleteAllProgress()
        appDatabase.cachedBookDao().clearAll()
        appDatabase.userShelfBookDao().deleteAllBooks()
        appDatabase.vocabularyDao().deleteAllWords()
    }

    companion object {
        private const val TAG = "AuthRepository"
    }
}
