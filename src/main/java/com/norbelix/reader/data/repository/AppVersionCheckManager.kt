/*
 * Decides whether the running build needs an update. check() sends BuildConfig.VERSION_CODE to the
 * server and maps the reply to a force update, a normal update or null. autoCheck() and
 * manualCheckAndUpdate() publish that result through updateState, and isChecking is true only
 * while a request is in flight. The automatic path swallows failures and honours the auto-check
 * switch and the skipped version, while the manual path publishes every result and lets errors
 * reach its caller.
 */
package com.norbelix.reader.data.repository

import com.norbelix.reader.BuildConfig
import com.norbelix.reader.data.api.AppVersionCheckResponse
import com.norbelix.reader.data.api.AppVersionHistoryItem
import com.norbelix.reader.data.api.VersionApi
import com.norbelix.reader.data.local.PreferencesDataStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 应用更新状态：普通更新可跳过，强制更新不可跳过。 */
sealed class AppUpdateState {
    abstract val latestVersionCode: Int
    abstract val latestVersionName: String
    abstract val updateInfo: String?
    abstract val downloadUrl: String

    data class NormalUpdate(
        override val latestVersionCode: Int,
        override val latestVersionName: String,
        override val updateInfo: String?,
        override val downloadUrl: String
    ) : AppUpdateState()

    data class ForceUpdate(
        override val latestVersionCode: Int,
        override val latestVersionName: String,
        override val updateInfo: String?,
        override val downloadUrl: String
    ) : AppUpdateState()
}

/**
 * 版本检查：启动时自动检查（受开关与"跳过此版本"约束），设置页手动检查（总是显示结果）。
 */
class AppVersionCheckManager(
    private val versionApi: VersionApi,
    private val preferencesDataStore: PreferencesDataStore
) {
    /**
     * check() resets this in a finally block, so it drops back to false when a request throws too.
     */
    private val _isChecking = MutableStateFlow(false)
    val isChecking: StateFlow<Boolean> = _isChecking.asStateFlow()

    private val _updateState = MutableStateFlow<AppUpdateState?>(null)
    val updateState: StateFlow<AppUpdateState?> = _updateState.asStateFlow()

    /** 启动时检查；关闭自动检查或网络失败时静默。 */
    suspend fun autoCheck() {
        // Only an explicit false stops the check; any other value goes on to the request.
        if (preferencesDataStore.autoCheckUpdateSync() == false) return
        val result = runCatching { check() }
        if (result.isFailure) return
        // Recorded after every successful request, even one that finds no update. A failed request
        // leaves the timestamp untouched.
        preferencesDataStore.setLastVersionCheckTs(System.currentTimeMillis())
        // A null state returns without writing updateState, so an earlier prompt stays as it was.
        val state = result.getOrNull() ?: return
        val skipped = preferencesDataStore.skippedVersionCodeSync()
        // Only normal updates can be skipped. With 42 skipped, a normal update to 42 stays hidden,
        // but a force update to 42 is still shown.
        if (state is AppUpdateState.NormalUpdate && state.latestVersionCode == skipped) return
        _updateState.value = state
    }

    /** 手动检查；失败时抛出异常，由调用方显示错误。 */
    suspend fun manualCheckAndUpdate() {
        // Assigns null as well, which clears an earlier prompt. The skipped version is not
        // consulted here.
        _updateState.value = check()
    }

    /** 跳过当前普通更新（强制更新不可跳过）。 */
    suspend fun skip(versionCode: Int) {
        preferencesDataStore.setSkippedVersionCode(versionCode)
        // The skip is stored first. A force update stays in place because only NormalUpdate is
        // cleared.
        if (_updateState.value is AppUpdateState.NormalUpdate) _updateState.value = null
    }

    /**
     * Returns null when the request throws or reports failure, and also when a successful reply
     * carries no data.
     */
    suspend fun fetchVersionHistory(): List<AppVersionHistoryItem>? =
        runCatching { versionApi.getVersionHistory() }.getOrNull()?.takeIf { it.isSuccess }?.data

    private suspend fun check(): AppUpdateState? {
        _isChecking.value = true
        try {
            val result = versionApi.checkUpdate(BuildConfig.VERSION_CODE)
            // This is the standard library check(), not this method. It throws
            // IllegalStateException with the server message, or a default text, when isSuccess is
            // false.
            check(result.isSuccess) { result.message ?: "version check failed" }
            return result.data!!.toState()
        } finally {
            _isChecking.value = false
        }
    }

    private fun AppVersionCheckResponse.toState(): AppUpdateState? = when {
        // Tested first, so a build below minVersionCode is forced even when forceUpdate and
        // hasUpdate are false. With VERSION_CODE 10 and minVersionCode 12, the result is
        // ForceUpdate.
        forceUpdate || BuildConfig.VERSION_CODE < minVersionCode ->
            AppUpdateState.ForceUpdate(latestVersionCode, latestVersionName, updateInfo, downloadUrl)
        // Both conditions are needed. With VERSION_CODE 10 and hasUpdate true, latestVersionCode
        // 10 gives null and 11 gives NormalUpdate.
        hasUpdate && latestVersionCode > BuildConfig.VERSION_CODE ->
            AppUpdateState.NormalUpdate(latestVersionCode, latestVersionName, updateInfo, downloadUrl)
        else -> null
    }
}
