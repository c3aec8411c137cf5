/*
 * Drives login, registration and password reset through MainActivity under Robolectric against the
 * ServerRule server, then checks the session stored in PreferencesDataStore. Each test first calls
 * startLoggedOut to clear the stored user and record privacy consent, since DataStore keeps values
 * across tests in one JVM. Typing and tapping go through small ComposeTestRule extensions that
 * find a node by its text together with a set-text or click action. SMS codes are read from the
 * server with lastSmsCode, not from the UI, and reaching the library requires its search field to
 * be displayed, not merely composed.
 */
package com.norbelix.reader.login

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.ui.MainActivity
import com.norbelix.reader.util.PrivacyManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Login, register, forgot password and logout, driven from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The server is the outer rule, so it runs before the compose rule and stops after it.
     */
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val prefs: PreferencesDataStore get() = Graph.get("preferencesDataStoreProvider")

    /**
     * performTextReplacement replaces the field's whole text, so typing a password again
     * overwrites the wrong one.
     */
    private fun ComposeTestRule.type(label: String, text: String) =
        onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)

    /**
     * onNode needs exactly one node with this text and a click action, so a label that is also a
     * button must be unique.
     */
    private fun ComposeTestRule.click(text: String) = onNode(hasText(text) and hasClickAction()).performClick()

    private fun ComposeTestRule.waitForText(text: String) =
        waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** The library tab in front: its search field on screen (the tabs are composed behind the login page too). */
    private fun ComposeTestRule.waitForLibrary() =
        waitUntil(10_000) { runCatching { onNodeWithText("搜索书名、作者").assertIsDisplayed() }.isSuccess }

    // DataStore instances outlive a test in the same JVM, so the start state is set here.
    private fun startLoggedOut() {
        runBlocking { prefs.clearUserData() }
        // Consent is recorded so that the login page, not a consent step, follows launch.
        PrivacyManager(Graph.app).setAgreed()
    }

    private fun ComposeTestRule.sendCode(phone: String): String {
        type("手机号", phone)
        click("获取验证码")
        // Waits until the server has recorded a code for this phone, then returns that code.
        waitUntil(10_000) { server.server.lastSmsCode(phone) != null }
        return server.server.lastSmsCode(phone)!!
    }

    private fun ComposeTestRule.logIn(phone: String, password: String) {
        type("手机号", phone)
        type("密码", password)
        click("登录")
    }

    @Test fun loginWithAWrongPasswordShowsTheErrorThenTheRightOneOpensTheLibraryAndStoresTheSession() {
        startLoggedOut()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("欢迎回来")
            compose.logIn("13800000000", "Wrong1234")
            compose.waitForText("手机号或密码错误")
            // A refused login leaves the logged-in flag unset.
            runBlocking { assertFalse(prefs.isLoggedInSync()) }

            // The phone field keeps its text, so only the password is typed again.
            compose.type("密码", "Demo1234")
            compose.click("登录")
            compose.waitForLibrary()
        }
        // These reads run after the activity has closed, so the session must have been written to
        // DataStore.
        runBlocking {
            assertTrue(prefs.isLoggedInSync())
            assertNotNull(prefs.getTokenSync())
            assertNotNull(prefs.getRefreshTokenSync())
            assertEquals(server.server.userIdOf("13800000000").toString(), prefs.getUserIdSync())
        }
    }

    @Test fun registerRefusesAShortPasswordThenRegistersAndLogsInAutomatically() {
        startLoggedOut()
        val phone = "13900000077"
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("欢迎回来")
            compose.click("注册")
            compose.onNodeWithText("创建账号").assertExists()
            val code = compose.sendCode(phone)
            compose.type("验证码", code)
            compose.type("密码", "short")
            compose.click("注册")
            compose.onNodeWithText("密码长度至少8位，且必须包含大写和小写字母").assertExists()
            // The short password is refused before any account is created on the server.
            assertEquals(null, server.server.userIdOf(phone))

            compose.type("密码", "Valid1234")
            compose.click("注册")
            compose.waitForLibrary()
        }
        runBlocking {
            assertTrue(prefs.isLoggedInSync())
            // The stored user id must match the new account's id on the server.
            assertEquals(server.server.userIdOf(phone).toString(), prefs.getUserIdSync())
        }
    }

    @Test fun forgotPasswordSetsANewPasswordThatThenLogsIn() {
        startLoggedOut()
        val phone = "13800000001"
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("欢迎回来")
            compose.click("忘记密码")
            compose.onNodeWithText("找回密码").assertExists()
            val code = compose.sendCode(phone)
            compose.type("验证码", code)
            // The code is confirmed first; the new-password field appears only on the next step.
            compose.click("下一步")
            compose.waitForText("新密码")
            compose.type("新密码", "NewPass123")
            compose.click("重置密码")
            compose.waitForText("密码重置成功，请使用新密码登录")
            // After a reset, the app returns to the login page.
            compose.onNodeWithText("欢迎回来").assertExists()

            // The new password is checked by logging in with it.
            compose.logIn(phone, "NewPass123")
            compose.waitForLibrary()
        }
    }
}
