/*
 * Covers logout from the profile, the agreement links on the login page, and a Lexile result
 * upload that is held back until privacy consent. Logout is checked three ways: the UI returns to
 * login, PreferencesDataStore loses the token, refresh token and user id, and the server marks the
 * refresh token revoked. The consent test skips the UI. It logs in through UserApi, writes part of
 * the session into preferences itself, and calls LexileRepository.submitTest before and after
 * PrivacyManager.setAgreed, reading what the server stored through state.
 */
package com.norbelix.reader.login

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.click
import com.norbelix.reader.shown
import com.norbelix.reader.state
import com.norbelix.reader.until
import com.norbelix.reader.waitFor
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.LoginRequestV2
import com.norbelix.reader.data.repository.LexileRepository
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.ui.MainActivity
import com.norbelix.reader.ui.screens.lexile.engine.LexileAnswerRecord
import com.norbelix.reader.ui.screens.lexile.engine.LexileResult
import com.norbelix.reader.util.PrivacyManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Logout from the profile, the agreement links on the login page, and the Lexile upload that waits for privacy consent. */
@RunWith(RobolectricTestRunner::class)
class LogoutAndConsentTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val prefs: PreferencesDataStore get() = Graph.get("preferencesDataStoreProvider")

    @Test fun logoutFromTheProfileReturnsToLoginClearsTheSessionAndEndsItOnTheServer() {
        logInAsDemoUser(server)
        // The refresh token is read before launch so it can be looked up on the server after
        // logout.
        val refreshToken = runBlocking { prefs.getRefreshTokenSync()!! }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.click("用户")
            compose.waitFor("会员中心")
            // Scrolls the first scrollable node so the logout entry comes into view before it is
            // tapped.
            compose.shown(hasScrollToNodeAction()).first().performScrollToNode(hasText("退出登录"))
            compose.click("退出登录")
            compose.waitFor("欢迎回来")
            // The logout runs in the app's coroutines on the main looper, which a plain wait does not run.
            compose.until { runBlocking { !prefs.isLoggedInSync() } }
            // The `!!` fails if the server no longer knows the token; it must be kept and marked
            // revoked.
            compose.until { server.state { st.refresh[refreshToken]!!.revoked } }
        }
        // The session values must be gone from DataStore after the activity closes.
        runBlocking {
            assertNull(prefs.getTokenSync())
            assertNull(prefs.getRefreshTokenSync())
            assertNull(prefs.getUserIdSync())
        }
    }

    @Test fun theLoginPageLinksOpenThePrivacyPolicyAndTheUserAgreement() {
        // Only consent is set and nobody logs in, so the app opens on the login page.
        PrivacyManager(Graph.app).setAgreed()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("欢迎回来")
            compose.click("《隐私政策》")
            compose.waitFor("1. 适用范围")
            // shown here yields the matching nodes; the first one is the back arrow.
            compose.shown(hasContentDescription("返回") and hasClickAction()).first().performClick()
            compose.waitFor("欢迎回来")
            compose.click("《用户协议》")
            compose.waitFor("1. 导言与协议接受")
        }
    }

    /** A signed-in user who has not (or not yet) agreed to the privacy policy: nothing is uploaded until consent. */
    @Test fun theLexileResultIsNotUploadedBeforePrivacyConsent() = runBlocking {
        val userApi: UserApi = Graph.get("provideUserApiProvider")
        // Logs in through the API with the app's device id, then stores the access token, user id
        // and logged-in flag by hand.
        val login = userApi.loginV2(LoginRequestV2("13800000000", "Demo1234", prefs.getOrGenerateDeviceIdSync())).data!!
        prefs.saveToken(login.accessToken!!)
        prefs.saveUserId(login.user!!.id.toString())
        prefs.setLoggedIn(true)
        val lexile: LexileRepository = Graph.get("lexileRepositoryProvider")
        // One answer record and a result of 820 make up the smallest submission.
        val history = listOf(LexileAnswerRecord(1, true, 0, 0, 820, 2_000, 0))
        val result = LexileResult(820, "", "")

        val refused = lexile.submitTest(result, history, 1_000, 61_000, "120")
        // The refusal comes back as a failed Result with this message, not as a thrown exception.
        assertEquals("PRIVACY_NOT_AGREED", refused.exceptionOrNull()?.message)
        // The server has stored no Lexile result.
        assertTrue(server.state { st.lexile.isEmpty() })

        PrivacyManager(Graph.app).setAgreed()
        // The same call succeeds once consent is recorded.
        assertTrue(lexile.submitTest(result, history, 1_000, 61_000, "120").isSuccess)
        // single() fails unless the server holds exactly one result, so the refused call added
        // nothing.
        assertEquals(820, server.state { st.lexile.single().finalLexile })
        // The earlier Result stays a failure after the later success.
        assertFalse(refused.isSuccess)
    }
}
