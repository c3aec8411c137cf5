/*
 * Answers OkHttp authentication challenges by refreshing the access token and returning at most
 * one retry of the failed request. authenticate blocks the OkHttp thread with runBlocking and runs
 * refreshes one at a time under a Mutex. doRefresh does the exchange through AuthRepository and
 * stores the results, reporting success as a Boolean. The retry carries a marker header, so a
 * second challenge on it ends the cycle.
 */
package com.norbelix.reader.network

import android.util.Log
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.AuthRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * OkHttp Authenticator，处理 401 自动刷新 access token。
 *
 * 流程：
 * 1. OkHttp 收到 401 → 调用 @authenticate
 * 2. 用 Mutex 串行化多请求并发刷新（避免 thundering herd）
 * 3. 若等待期间别的请求已完成刷新，直接复用新 token 重试
 * 4. 否则获取持久化的 refresh token → 调用 refresh 端点 → 持久化新 access token
 * 5. 无 refresh token 或终态失败 → 清除登录态；暂时性失败 → 保留登录态；两者均不重试
 */
@Singleton
class TokenRefreshAuthenticator @Inject constructor(
    private val preferencesDataStore: PreferencesDataStore,
    private val authRepository: AuthRepository
) : Authenticator {

    /**
     * One lock per instance; as a Hilt singleton, requests using this authenticator queue on it.
     */
    private val mutex = Mutex()

    override fun authenticate(route: Route?, response: Response): Request? {
        val original = response.request
        // 已经是 retry 了，放弃，避免无限循环
        if (original.header(RETRIED_TAG) != null) {
            Log.w(TAG, "already retried, give up: ${original.url}")
            return null
        }

        val newAccessToken = runBlocking {
            mutex.withLock {
                // 二次检查：mutex 等待期间，可能别的请求已完成刷新
                val current = preferencesDataStore.getTokenSync()
                val askedToken = original.header("Authorization")?.removePrefix("Bearer ")
                // If the stored token differs from the one the failed request sent, a refresh
                // already happened while waiting, so the network call is skipped. A request
                // without an Authorization header yields null here and always triggers a refresh.
                if (current != null && askedToken != null && current != askedToken) {
                    Log.d(TAG, "token already refreshed by another thread, retry directly")
                    return@withLock true
                }
                doRefresh()
            }
        }

        if (!newAccessToken) return null  // 刷新失败 → 不重试，让上层处理 401

        // 拿到新 token，重试原请求
        val currentToken = runBlocking { preferencesDataStore.getTokenSync() }
        // header() replaces any Authorization value already on the request.
        return original.newBuilder()
            .header("Authorization", "Bearer $currentToken")
            .header(RETRIED_TAG, "1")
            .build()
    }

    /**
     * True only on Success; a missing refresh token or a Terminal outcome also clears login state,
     * while Transient keeps it.
     */
    private suspend fun doRefresh(): Boolean {
        val refreshToken = preferencesDataStore.getRefreshTokenSync()
        if (refreshToken.isNullOrBlank()) {
            Log.w(TAG, "no refresh token; legacy v1 token expired → route to login")
            authRepository.clearLoginState()
            return false
        }
        // Creates and stores a device id when none exists yet.
        val deviceId = preferencesDataStore.getOrGenerateDeviceIdSync()
        return when (val outcome = authRepository.refreshAccessToken(refreshToken, deviceId)) {
            is AuthRepository.RefreshOutcome.Success -> {
                preferencesDataStore.saveToken(outcome.accessToken)
                // A rotated refresh token replaces the stored one (refreshAccessToken hands back
                // the old one when none was issued).
                outcome.refreshToken?.let { preferencesDataStore.saveRefreshToken(it) }
                Log.i(TAG, "refresh succeeded, new access token persisted")
                true
            }
            is AuthRepository.RefreshOutcome.Transient -> {
                Log.w(TAG, "refresh transient, keep login state")
                false
            }
            is AuthRepository.RefreshOutcome.Terminal -> {
                Log.w(TAG, "refresh terminal, clear login state")
                authRepository.clearLoginState()
                false
            }
        }
    }

    companion object {
        private const val TAG = "TokenRefreshAuth"
        /**
         * Sent as a real HTTP header on the retried request.
         */
        private const val RETRIED_TAG = "auth-refresh-retried"
    }
}
