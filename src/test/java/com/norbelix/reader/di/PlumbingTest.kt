package com.norbelix.reader.di

import com.norbelix.reader.Graph
import com.norbelix.reader.ReaderApplication
import com.norbelix.reader.ServerRule
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.AppDatabase
import com.norbelix.reader.data.local.db.DictDatabase
import com.norbelix.reader.data.local.entity.SearchHistoryEntity
import com.norbelix.reader.data.model.LoginRequestV2
import com.norbelix.reader.data.repository.AuthRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
    @get:Rule val server = ServerRule()

    @Test fun applicationIsInjectedAndDatabasesAndPreferencesWork() = runBlocking {
        val app = Graph.app as ReaderApplication
        assertNotNull(app.workManagerConfiguration.workerFactory)

        val db: AppDatabase = Graph.get("provideAppDatabaseProvider")
        db.searchHistoryDao().insert(SearchHistoryEntity(query = "tide"))
        assertEquals(listOf("tide"), db.searchHistoryDao().getRecent().first().map { it.query })

        val dict: DictDatabase = Graph.get("provideDictDatabaseProvider2")
        assertNotNull(dict.dictDao().getExactMatch("book")?.translation)

        val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")
        prefs.saveToken("t-1")
        assertEquals("t-1", prefs.getTokenSync())
    }

    @Test fun loginThroughUserApiThenAnExpiredTokenIsRefreshedAndRotated() = runBlocking {
        val userApi: UserApi = Graph.get("provideUserApiProvider")
        val auth: AuthRepository = Graph.get("authRepositoryProvider")
        val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")

        val login = userApi.loginV2(LoginRequestV2("13800000000", "Demo1234", prefs.getOrGenerateDeviceIdSync()))
        assertTrue(login.isSuccess)
        auth.saveLoginState(login.data!!.accessToken!!, login.data!!.refreshToken)
        val userId = login.data!!.user!!.id.toString()
        assertTrue(userApi.getUserProfile(userId).isSuccess)

        server.server.expireAccessTokens()
        assertTrue(userApi.getUserProfile(userId).isSuccess)
        assertNotEquals(login.data!!.accessToken, prefs.getTokenSync())
        assertNotEquals(login.data!!.refreshToken, prefs.getRefreshTokenSync())
    }
}
