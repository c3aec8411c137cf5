/*
 * Robolectric tests for two background session rules, each against ServerRule's server and objects
 * looked up from Graph by provider name. The first logs in as the demo user and replaces the
 * stored refresh token. It then expires access tokens so that a profile request on a worker thread
 * meets a refused refresh, and checks that the running MainActivity falls back to the login page
 * with the logged-in flag cleared. The second rebuilds the expected SHA-256 fingerprint from the
 * same device values the app can read, and captures the header the app's own OkHttp client sends
 * before and after consent.
 */
package com.norbelix.reader.login

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.BuildConfig
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.ui.MainActivity
import com.norbelix.reader.waitFor
import com.norbelix.reader.util.PrivacyManager
import java.security.MessageDigest
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session's background rules: a refused refresh logs out; the fingerprint header follows the privacy consent. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule val server = ServerRule()
    /**
     * An empty compose rule hosts no content of its own; it attaches to whichever activity
     * ActivityScenario launches.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun aRefreshTheServerRefusesLogsOut() {
        logInAsDemoUser(server)
        val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")
        val userApi: UserApi = Graph.get("provideUserApiProvider")
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waiting for the "用户" tab makes sure the logged-in main screen is up before any token
            // is touched.
            compose.waitFor("用户")
            // The refresh token and the user id are handled in one blocking call; the !! fails the
            // test at once if logging in stored no user id.
            val userId = runBlocking { prefs.saveRefreshToken("revoked-refresh-token"); prefs.getUserIdSync()!! }
            // With every access token expired, the next authenticated request has to refresh, and
            // that refresh carries the token saved above.
            server.server.expireAccessTokens()
            // A call off the main thread meets the refused refresh, while the main looper keeps running.
            thread { runBlocking { runCatching { userApi.getUserProfile(userId) } } }
            // The running app follows: its tabs give way to the login page, no restart needed.
            compose.waitFor("欢迎回来")
            // The stored flag is checked too, so the test covers the session state and not only
            // the screen.
            assertFalse(runBlocking { prefs.isLoggedInSync() })
        }
    }

    @Test fun theFingerprintHeaderIsWeakBeforeConsentAndIncludesTheDeviceIdAfter() {
        val app = Graph.app
        // A missing id is joined as an empty first field rather than as the text null.
        val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val metrics = DisplayMetrics()
        // getRealMetrics reports the full display size; reaching it through defaultDisplay is
        // deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        // For example, a 1080 by 2400 display gives "1080x2400".
        val screen = "${metrics.widthPixels}x${metrics.heightPixels}"
        // Each digest byte is printed as two lowercase hex digits, giving 64 characters; a
        // negative byte such as -1 prints as "ff".
        fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

        // The header as the app's own OkHttp client sends it.
        val client: OkHttpClient = Graph.get("provideOkHttpClientProvider")
        // Each call overwrites this, so fingerprintSent reports the header of its own request, or
        // null if none was set.
        var sent: String? = null
        // newBuilder keeps the app client's configuration and appends this interceptor after its
        // existing application interceptors, so it reads the request as they left it.
        val capturing = client.newBuilder().addInterceptor { chain ->
            sent = chain.request().header("X-Device-Fingerprint"); chain.proceed(chain.request())
        }.build()
        fun fingerprintSent(): String? {
            // The call is synchronous and only the header matters; closing the response releases
            // its connection whatever the status.
            capturing.newCall(Request.Builder().url(BuildConfig.REMOTE_BASE_URL).build()).execute().close()
            return sent
        }

        // Before consent the input is manufacturer, model and screen joined by "|", for example
        // "M|X|1080x2400".
        assertEquals(sha256(listOf(Build.MANUFACTURER, Build.MODEL, screen).joinToString("|")), fingerprintSent())
        PrivacyManager(app).setAgreed()
        // The same client is reused after consent, so a changed header shows that the fingerprint
        // is worked out per request and not fixed when the client is built.
        assertEquals(sha256(listOf(androidId, Build.MANUFACTURER, Build.MODEL, screen).joinToString("|")), fingerprintSent())
    }
}
