/*
 * Stores the user's preload preferences (enabled, WiFi-only, data saver and a size limit in MB) in
 * a private SharedPreferences file, and mirrors the three boolean settings in StateFlows that
 * observers can collect. Each setter writes the preference first and then pushes the same value
 * into its flow. isPreloadAllowedOnCurrentNetwork reads the stored values directly and combines
 * them with the current ConnectivityManager state. Every network query reads the active network's
 * capabilities again; nothing is cached.
 */
package com.norbelix.reader.data.local

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Preload Settings Manager
 *
 * Manages user preference settings for content preloading
 * Supports WiFi-only preload, preload enable/disable, data saver mode
 */
@Singleton
class PreloadSettingsManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * These key strings are the on-disk identity of each setting, so renaming one makes earlier
     * saved values unreachable and the getter falls back to its default.
     */
    companion object {
        private const val TAG = "PreloadSettingsManager"
        private const val PREFS_NAME = "preload_settings"
        private const val KEY_WIFI_ONLY = "wifi_only_preload"
        private const val KEY_PRELOAD_ENABLED = "preload_enabled"
        private const val KEY_DATA_SAVER_MODE = "data_saver_mode"
        private const val KEY_PRELOAD_SIZE_LIMIT = "preload_size_limit_mb"
    }

    /**
     * This must stay declared above the flows below, because property initializers run in
     * declaration order and each flow's initial value reads prefs through its getter.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Current settings state (StateFlow for reactive updates)
    private val _wifiOnlyEnabled = MutableStateFlow(isWifiOnlyEnabled())
    /**
     * The flow is seeded once from storage when the object is built. After that it changes only
     * through setWifiOnly or resetToDefaults, since no preference-change listener is registered.
     */
    val wifiOnlyEnabled: StateFlow<Boolean> = _wifiOnlyEnabled.asStateFlow()

    private val _preloadEnabled = MutableStateFlow(isPreloadEnabled())
    val preloadEnabled: StateFlow<Boolean> = _preloadEnabled.asStateFlow()

    private val _dataSaverMode = MutableStateFlow(isDataSaverMode())

    /**
     * Get current data saver mode state
     */
    val dataSaverMode: StateFlow<Boolean> = _dataSaverMode.asStateFlow()

    /**
     * 是否仅在 WiFi 下预加载
     */
    fun isWifiOnlyEnabled(): Boolean {
        // This defaults to false when the key was never written or after resetToDefaults cleared
        // the file.
        return prefs.getBoolean(KEY_WIFI_ONLY, false)
    }

    /**
     * 设置是否仅在 WiFi 下预加载
     */
    fun setWifiOnly(enabled: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a getter called right after this already sees the new value.
        prefs.edit().putBoolean(KEY_WIFI_ONLY, enabled).apply()
        _wifiOnlyEnabled.value = enabled
        Log.d(TAG, ">>> WiFi-only preload: ${if (enabled) "enabled" else "disabled"}")
    }

    /**
     * 是否启用预加载
     */
    fun isPreloadEnabled(): Boolean {
        // This defaults to true, so preloading is on until the user turns it off.
        return prefs.getBoolean(KEY_PRELOAD_ENABLED, true) // 默认启用
    }

    /**
     * 设置是否启用预加载
     */
    fun setPreloadEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_PRELOAD_ENABLED, enabled).apply()
        _preloadEnabled.value = enabled
        Log.d(TAG, ">>> Preload: ${if (enabled) "enabled" else "disabled"}")
    }

    /**
     * 是否开启省流量模式
     */
    fun isDataSaverMode(): Boolean {
        return prefs.getBoolean(KEY_DATA_SAVER_MODE, false)
    }

    /**
     * 设置是否开启省流量模式
     */
    fun setDataSaverMode(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_DATA_SAVER_MODE, enabled).apply()
        _dataSaverMode.value = enabled
        Log.d(TAG, ">>> Data saver mode: ${if (enabled) "enabled" else "disabled"}")
    }

    /**
     * 获取预加载大小限制 (MB)
     */
    fun getPreloadSizeLimit(): Int {
        // No StateFlow mirrors this value, so callers must re-read it. The value is stored as
        // given by setPreloadSizeLimit and read back unchanged, with 100 when unset.
        return prefs.getInt(KEY_PRELOAD_SIZE_LIMIT, 100) // 默认 100MB
    }

    /**
     * 设置预加载大小限制 (MB)
     */
    fun setPreloadSizeLimit(sizeMb: Int) {
        prefs.edit().putInt(KEY_PRELOAD_SIZE_LIMIT, sizeMb).apply()
        Log.d(TAG, ">>> Preload size limit: ${sizeMb}MB")
    }

    /**
     * Check if should preload now
     * 检查当前是否允许预加载
     */
    fun isPreloadAllowedOnCurrentNetwork(): Boolean {
        // 如果未启用预加载，直接返回 false
        if (!isPreloadEnabled()) {
            // The checks run in a fixed priority: the global switch, then data saver, then
            // WiFi-only, then plain connectivity. For example, enabled=true, dataSaver=false and
            // wifiOnly=true on a cellular network returns false through isOnWiFi.
            Log.d(TAG, ">>> Preload is disabled globally")
            return false
        }

        // 如果开启省流量模式，返回 false
        if (isDataSaverMode()) {
            Log.d(TAG, ">>> Data saver mode is enabled")
            return false
        }

        // 如果仅 WiFi 模式，检查当前是否在 WiFi 下
        if (isWifiOnlyEnabled()) {
            return isOnWiFi()
        }

        // 默认在任何网络下都可以预加载
        return hasNetworkConnection()
    }

    /**
     * 检查当前是否在 WiFi 网络下
     */
    private fun isOnWiFi(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        // When capabilities are null, as with no active network, the comparison with true gives
        // false.
        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    /**
     * 检查是否有网络连接
     */
    private fun hasNetworkConnection(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        // Any active network that reports capabilities counts as connected, whatever its
        // transport.
        return capabilities != null
    }

    /**
     * 获取当前网络类型
     */
    fun getCurrentNetworkType(): NetworkType {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

        // Order matters here. A network that reports both WiFi and cellular transports is
        // classified as WIFI, because that branch is tested first.
        return when {
            capabilities == null -> NetworkType.NONE
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            else -> NetworkType.OTHER
        }
    }

    /**
     * 重置为默认设置
     */
    fun resetToDefaults() {
        // clear() also removes the size limit, so it falls back to 100. The flow values set below
        // have to match the getter defaults (false, true, false) so that the flows agree with the
        // cleared file.
        prefs.edit().clear().apply()
        _wifiOnlyEnabled.value = false
        _preloadEnabled.value = true
        _dataSaverMode.value = false
        Log.d(TAG, ">>> Reset to default settings")
    }
}
