/*
 * Resolves objects from the app's dependency graph by provider name through Graph.get and checks
 * that they work together. The Room dictionary database must answer a lookup. UserApi,
 * AuthRepository and PreferencesDataStore must share login state, so that an expired access token
 * is refreshed without the caller seeing a failure.
 */
package com.norbelix.reader.di

import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.DictDatabase
import com.norbelix.reader.data.model.LoginRequestV2
import com.norbelix.reader.data.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Hilt graph that every job goes through: Retrofit on the stand-in server, Room, DataStore. */
@RunWith(RobolectricTestRunner::class)
class PlumbingTest {
    /**
     * Runs, for each test, the server that the Retrofit client talks to.
     */
    @get:Rule val server = ServerRule()

    @Test fun theShippedOfflineDictionaryOpensThroughTheGraph() = runBlocking {
        val dict: DictDatabase = Graph.get("provideDictDatabaseProvider2")
        assertNotNull(dict.dictDao().getExactMatch("book")?.translation)
    }

    @Test fun loginThroughUserApiThenAnExpiredTokenIsRefreshedAndRotated() = runBlocking {
        val userApi: UserApi = Graph.get("provideUserApiProvider")
        val auth: AuthRepository = Graph.get("authRepositoryProvider")
        val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")

        val login = userApi.loginV2(LoginRequestV2("13800000000", "Demo1234", prefs.getOrGenerateDeviceIdSync()))
        assertTrue(login.isSuccess)
        // Stores both tokens, so later UserApi calls carry them and a refresh has a refresh token
        // to use.
        auth.saveLoginState(login.data!!.accessToken!!, login.data!!.refreshToken)
        val userId = login.data!!.user!!.id.toString()
        assertTrue(userApi.getUserProfile(userId).isSuccess)

        // From here on the server rejects the access token saved above.
        server.server.expireAccessTokens()
        // This call still succeeds, so the expired token was refreshed and the request retried.
        assertTrue(userApi.getUserProfile(userId).isSuccess)
        // Both stored tokens differ from the login ones, which shows the refresh also replaced the
        // refresh token.
        assertNotEquals(login.data!!.accessToken, prefs.getTokenSync())
        assertNotEquals(login.data!!.refreshToken, prefs.getRefreshTokenSync())
    }
}
