/*
 * Builds a SHA-256 hex identifier for the device from hardware and screen properties. Before
 * privacy consent, get() returns a weaker hash that leaves out the Android ID and is recomputed on
 * every call. After consent it reads a value kept in a Preferences DataStore; on first use it
 * computes the full hash and saves it, so later calls return that stored string even if the inputs
 * change. get() blocks its caller with runBlocking while the store is read or written.
 */
package com.norbelix.reader.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

private val Context.fingerprintStore by preferencesDataStore(name = "norbelix_device_fp")

@Singleton
class DeviceFingerprintProvider @Inject constructor(
    @ApplicationContext private val context: Context,
    private val privacyManager: PrivacyManager
) {
    private val key = stringPreferencesKey("device_fingerprint")

    fun get(): String = runBlocking {
        if (!privacyManager.isAgreed()) return@runBlocking weakFingerprint()
        val saved = context.fingerprintStore.data.first()[key]
        // An empty stored string counts as missing and is recomputed and overwritten.
        if (!saved.isNullOrEmpty()) return@runBlocking saved

        computeAndSave()
    }

    fun model(): String = Build.MODEL ?: "unknown"

    private suspend fun computeAndSave(): String {
        val fingerprint = compute()
        context.fingerprintStore.edit { it[key] = fingerprint }
        return fingerprint
    }

    private fun compute(): String {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: ""

        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""

        // Joined as e.g. "abc123|Maker|Model|1080x2400"; an empty Android ID still leaves its
        // separator, so field positions stay fixed.
        val rawKey = listOf(
            androidId,
            manufacturer,
            model,
            screenResolution()
        ).joinToString("|")

        return sha256(rawKey)
    }

    // Used before privacy consent: leaves out the Android ID.
    private fun weakFingerprint(): String {
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        return sha256(listOf(manufacturer, model, screenResolution()).joinToString("|"))
    }

    private fun screenResolution(): String {
        return try {
            // If the cast yields null, metrics keeps its zero defaults and the result is "0x0",
            // not "unknown".
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager?.defaultDisplay?.getRealMetrics(metrics)
            "${metrics.widthPixels}x${metrics.heightPixels}"
        } catch (_: Exception) {
            "unknown"
        }
    }

    // Each digest byte becomes two lowercase hex digits, giving a 64-character string; toByteArray
    // encodes as UTF-8.
    private fun sha256(value: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
