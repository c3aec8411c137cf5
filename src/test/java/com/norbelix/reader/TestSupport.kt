package com.norbelix.reader

import android.app.Application
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.LoginRequestV2
import com.norbelix.reader.util.PrivacyManager
import kotlinx.coroutines.runBlocking
import com.norbelix.reader.stubserver.StandInServer
import dagger.hilt.internal.GeneratedComponentManagerHolder
import dagger.internal.DoubleCheck
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import javax.inject.Provider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The stand-in server on the port that BuildConfig.REMOTE_BASE_URL names, fresh for each test. */
class ServerRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        startContentProviders()
        clearPreferenceStores()
        server = StandInServer(java.net.URI(BuildConfig.REMOTE_BASE_URL).port)
        server.start()
    }

    /**
     * Robolectric creates the manifest's content providers only when asked, so androidx.startup's
     * initializers (the process lifecycle) run here, as at an app's start. Its AppInitializer is a
     * static that would keep the last test's application, so it is dropped first.
     */
    private fun startContentProviders() {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    /**
     * The app's DataStores are file-level singletons that outlive Robolectric's per-test
     * application, so each test starts by emptying them, as a fresh install would be.
     */
    private fun clearPreferenceStores() = runBlocking {
        listOf(
            "com.norbelix.reader.data.local.PreferencesDataStoreKt" to "getDataStore",
            "com.norbelix.reader.util.DeviceFingerprintProviderKt" to "getFingerprintStore",
        ).forEach { (owner, getter) ->
            val method = Class.forName(owner).getDeclaredMethod(getter, android.content.Context::class.java)
            method.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            (method.invoke(null, Graph.app) as DataStore<Preferences>).edit { it.clear() }
        }
    }

    override fun after() {
        stopAppScopes()
        server.shutdown()
    }

    /**
     * Robolectric gives each test a new application, but the singletons of the last one keep
     * their own coroutine scopes (message sync, WebSocket, repositories) running in this JVM,
     * where they would call the next test's server with stale tokens and write into the shared
     * stores. Cancels every scope that an initialised singleton holds.
     */
    private fun stopAppScopes() {
        val component = (Graph.app as GeneratedComponentManagerHolder).generatedComponent()
        val instanceField = DoubleCheck::class.java.getDeclaredField("instance").apply { isAccessible = true }
        component.javaClass.declaredFields.forEach { field ->
            field.isAccessible = true
            val singleton = (field.get(component) as? DoubleCheck<*>)?.let { instanceField.get(it) } ?: return@forEach
            singleton.javaClass.declaredFields.filter { CoroutineScope::class.java.isAssignableFrom(it.type) }.forEach {
                it.isAccessible = true
                (it.get(singleton) as CoroutineScope).cancel()
            }
        }
    }
}

/** What the app's Hilt singleton component provides, read from its generated provider fields. */
object Graph {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(providerField: String): T {
        val component = (app as GeneratedComponentManagerHolder).generatedComponent()
        val field = component.javaClass.getDeclaredField(providerField).apply { isAccessible = true }
        return (field.get(component) as Provider<T>).get()
    }
}

/** Stores a logged-in demo user (as a login through the app would) and the privacy consent. */
fun logInAsDemoUser(server: ServerRule) = runBlocking {
    val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")
    val userApi: UserApi = Graph.get("provideUserApiProvider")
    val login = userApi.loginV2(LoginRequestV2("13800000000", "Demo1234", prefs.getOrGenerateDeviceIdSync())).data!!
    prefs.saveToken(login.accessToken!!)
    prefs.saveRefreshToken(login.refreshToken!!)
    prefs.saveUserId(login.user!!.id.toString())
    prefs.setLoggedIn(true)
    PrivacyManager(Graph.app).setAgreed()
}

/** Nodes on screen: the tabs stay composed (unplaced) behind other pages, so their nodes are left out. */
fun ComposeTestRule.shown(matcher: SemanticsMatcher): List<SemanticsNodeInteraction> {
    val all = onAllNodes(matcher)
    return (0 until all.fetchSemanticsNodes().size).map { all[it] }.filter { runCatching { it.assertIsDisplayed() }.isSuccess }
}
fun ComposeTestRule.exists(text: String) = shown(hasText(text)).isNotEmpty()
fun ComposeTestRule.waitFor(text: String) = until { exists(text) }
/** Waits for [condition]; the main looper runs meanwhile, as the app's coroutines resume on it. */
fun ComposeTestRule.until(ms: Long = 10_000, condition: () -> Boolean) = waitUntil(ms) { ShadowLooper.idleMainLooper(); condition() }
/** Reads or changes the stand-in server's state under its lock. */
fun <T> ServerRule.state(read: StandInServer.() -> T): T = synchronized(server.lock) { server.read() }
fun ServerRule.uid(phone: String) = server.userIdOf(phone)!!
fun ComposeTestRule.click(matcher: SemanticsMatcher) =
    shown(matcher and hasClickAction()).first().apply { runCatching { performScrollTo() } }.performClick()
fun ComposeTestRule.click(text: String) = click(hasText(text))
