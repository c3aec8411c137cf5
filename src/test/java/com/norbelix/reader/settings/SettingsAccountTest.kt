/*
 * Robolectric UI tests of the account pages. Each test logs in the demo user, launches
 * MainActivity and walks from the profile tab into the settings using the tap, type and waitFor
 * helpers at the end of the file. It then checks three things: the screen, the server's records
 * (user ids by phone, SMS codes, login results) and the stored preferences. The rule chain makes
 * the server the outer rule, so it is running before the compose rule and before any activity
 * launch. logIn runs before each launch so the session and phone are already stored when the
 * activity starts.
 */
package com.norbelix.reader.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.until
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.LoginRequestV2
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.ui.MainActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Account security (password, phone, email, deletion), driven from MainActivity's profile tab. */
@RunWith(RobolectricTestRunner::class)
class SettingsAccountTest {
    /**
     * Outer rule in the chain: it wraps the compose rule, so it starts first and is torn down
     * last.
     */
    private val server = ServerRule()
    /**
     * An empty compose rule launches no activity itself; each test launches MainActivity through
     * ActivityScenario.
     */
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * A getter, so each access asks Graph again instead of keeping one instance in a field.
     */
    private val prefs: PreferencesDataStore get() = Graph.get("preferencesDataStoreProvider")
    /**
     * The demo user's phone, used both to store it locally and to look the account up on the
     * server.
     */
    private val demoPhone = "13800000000"

    /** The demo user as the login stores it (the login also keeps the phone). */
    private fun logIn() {
        logInAsDemoUser(server)
        // Stores the phone in the preferences as well, so the security page has a number to mask.
        runBlocking { prefs.saveUserPhone(demoPhone) }
    }

    private fun openSettings() {
        compose.tap("用户")
        compose.tap("个性化设置")
        compose.waitFor("账号信息")
    }

    /**
     * Builds on openSettings, so this assumes the settings home is open with its 账号信息 row.
     */
    private fun openSecurity() {
        openSettings()
        compose.tap("账号信息")
        compose.waitFor("账号与安全")
    }

    @Test fun accountSecurityShowsTheMaskedPhoneAndEachPreviewLeadsToItsEditor() {
        logIn()
        ActivityScenario.launch(MainActivity::class.java).use {
            openSecurity()
            // The masked form keeps the first three and the last four digits and puts four
            // asterisks in between.
            compose.waitFor("138****0000")
            // All three matchers must hold for one node, so the 邮箱 label and the 未绑定 value must
            // belong to the same clickable row.
            compose.onNode(hasText("邮箱") and hasText("未绑定") and hasClickAction()).assertExists()

            compose.tap("手机号")
            compose.waitFor("当前手机号")
            compose.tap("更换手机号")
            // The editor repeats the current phone in masked form after the 当前手机号： prefix.
            compose.waitFor("当前手机号：138****0000")
        }
    }

    @Test fun changePasswordLogsOutToALoginWithNothingBehindItAndTheNewPasswordLogsIn() {
        logIn()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSettings()
            compose.tap("修改密码")
            compose.type("旧密码", "Demo1234")
            compose.type("新密码（8-20 个字符）", "Changed1234")
            compose.type("确认新密码", "Changed1234")
            compose.tap("确认修改")
            compose.waitFor("欢迎回来")
            runBlocking {
                // A password change must clear the stored session, so both the logged-in flag and
                // the token are expected empty.
                assertFalse(prefs.isLoggedInSync())
                assertNull(prefs.getTokenSync())
            }
            // Checked against the server directly: the new password gets envelope code 200 and the
            // old one gets 400.
            assertEquals(200, login(demoPhone, "Changed1234"))
            assertEquals(400, login(demoPhone, "Demo1234"))
            // Login is the only entry left: nothing in the app takes a back press.
            scenario.onActivity { a -> assertFalse(a.onBackPressedDispatcher.hasEnabledCallbacks()) }
        }
    }

    /** The editor's own checks, and the server's refusal of a wrong old password, keep the session. */
    @Test fun changePasswordRefusesMismatchesShortPasswordsAndAWrongOldPassword() {
        // The order matters. Each submit fails on the first rule still broken: empty old password,
        // then short new password, then mismatch. Only the last submit reaches the server.
        logIn()
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettings()
            compose.tap("修改密码")
            compose.tap("确认修改")
            compose.waitFor("请输入旧密码")
            compose.type("旧密码", "Wrong1234")
            // Six characters, below the 8-character minimum the label states.
            compose.type("新密码（8-20 个字符）", "Short1")
            compose.tap("确认修改")
            compose.waitFor("新密码长度需为 8-20 个字符")
            compose.type("新密码（8-20 个字符）", "Changed1234")
            // Differs from the new password by one trailing character, which triggers the mismatch
            // message.
            compose.type("确认新密码", "Changed12345")
            compose.tap("确认修改")
            compose.waitFor("两次输入的新密码不一致")
            compose.type("确认新密码", "Changed1234")
            compose.tap("确认修改")
            // Reached only after the local checks pass, because the wrong old password is refused
            // by the server.
            compose.waitFor("原密码错误")
            runBlocking { assertTrue(prefs.isLoggedInSync()) }
            // The refused change left the original password in force.
            assertEquals(200, login(demoPhone, "Demo1234"))
        }
    }

    @Test fun changePhoneSendsCodesToBothPhonesAndMovesTheAccount() {
        logIn()
        val newPhone = "13900000088"
        // Captured before the change so the account can be shown to move to the new phone under
        // the same id.
        val id = server.server.userIdOf(demoPhone)
        ActivityScenario.launch(MainActivity::class.java).use {
            openSecurity()
            compose.tap("手机号")
            compose.tap("更换手机号")
            compose.waitFor("当前手机号：138****0000")
            // Two send buttons share the 获取验证码 label. The first one in node order sends to the
            // current phone.
            compose.onAllNodes(hasText("获取验证码") and hasClickAction()).onFirst().performClick()
            // lastSmsCode stays null until the server has issued a code for that phone.
            compose.waitUntil(10_000) { server.server.lastSmsCode(demoPhone) != null }
            // The countdown shows that the first send started before the second send button is
            // used.
            compose.waitFor("60s")
            // The !! holds because of the wait just above.
            compose.type("旧手机验证码", server.server.lastSmsCode(demoPhone)!!)
            compose.type("新手机号", newPhone)
            compose.tap("获取验证码")
            compose.waitUntil(10_000) { server.server.lastSmsCode(newPhone) != null }
            compose.type("新手机验证码", server.server.lastSmsCode(newPhone)!!)
            compose.tap("确认更换")
            // The app keeps the new phone once the server takes it, then goes back to the phone preview.
            // Its coroutine resumes on the main looper, which waitUntil alone does not run here.
            compose.until { runBlocking { prefs.userPhone.first() } == newPhone }
            // The editor is gone once its current-phone line disappears.
            compose.waitUntil(10_000) { !compose.exists("当前手机号：138****0000") }
            // The preview it returns to, and 账号与安全 behind it, show the new number.
            compose.waitFor("139****0088")
            // Leaves the phone preview for 账号与安全, which must also show the new masked number.
            Espresso.pressBack()
            compose.until { !compose.exists("当前手机号") }
            compose.waitFor("139****0088")
        }
        // The same user id now answers for the new phone, and the old phone no longer maps to any
        // user.
        assertEquals(id, server.server.userIdOf(newPhone))
        assertNull(server.server.userIdOf(demoPhone))
    }

    @Test fun bindEmailFillsTheCodeAfterTheSendAndReturnsToThePreview() {
        logIn()
        ActivityScenario.launch(MainActivity::class.java).use {
            openSecurity()
            compose.tap("邮箱")
            compose.tap("绑定邮箱")
            compose.tap("获取验证码")
            // An empty address is refused locally before any send.
            compose.waitFor("请输入正确的邮箱地址")
            compose.type("邮箱地址", "demo@mail.example")
            compose.tap("获取验证码")
            compose.waitFor("发送中...")
            // Advances the paused Robolectric main looper by three seconds, so the delayed work
            // behind the send can complete.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            // The code field is expected to hold 123456 after the send finishes.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("123456")).fetchSemanticsNodes().isNotEmpty() }
            compose.tap("确认绑定")
            // Runs the main looper forward again so the bind request can finish and the editor can
            // close.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            compose.waitUntil(10_000) { !compose.exists("确认绑定") }
            compose.waitFor("当前邮箱")
        }
    }

    @Test fun deleteAccountRefusesAWrongWordThenDeletesAndLogsOut() {
        logIn()
        ActivityScenario.launch(MainActivity::class.java).use {
            openSecurity()
            compose.tap("注销账号")
            // Any word other than 注销 must be refused.
            compose.type("请输入「注销」以确认", "删除")
            compose.tap("确认注销")
            // The refusal shows under the field, whose label says the same.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("请输入「注销」以确认")).fetchSemanticsNodes().size == 2 }
            // The refusal kept the account on the server.
            assertNotNull(server.server.userIdOf(demoPhone))

            compose.type("请输入「注销」以确认", "注销")
            compose.tap("确认注销")
            compose.waitFor("欢迎回来")
        }
        // After confirmation the server has no user for the phone, and the local session is
        // cleared.
        assertNull(server.server.userIdOf(demoPhone))
        runBlocking {
            assertFalse(prefs.isLoggedInSync())
            assertNull(prefs.getTokenSync())
        }
    }

    /** The server's envelope code for a login with these credentials (200 on success). */
    private fun login(phone: String, password: String): Int = runBlocking {
        val api: UserApi = Graph.get("provideUserApiProvider")
        api.loginV2(LoginRequestV2(phone, password, prefs.getOrGenerateDeviceIdSync())).code
    }
}

/**
 * True when any node in the merged semantics tree carries this text.
 */
internal fun ComposeTestRule.exists(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

internal fun ComposeTestRule.waitFor(text: String) = until { exists(text) }

/** Taps the first clickable node with this text, scrolled into view where it scrolls. */
internal fun ComposeTestRule.tap(text: String) {
    // Waits up to 10 seconds for a clickable match to exist before acting on it.
    waitUntil(10_000) { onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    val node = onAllNodes(hasText(text) and hasClickAction()).onFirst()
    // performScrollTo throws when the node has no scrollable ancestor; runCatching lets the tap go
    // ahead in that case.
    runCatching { node.performScrollTo() }
    // By its click action: a row scrolled just into view can sit under the floating bottom bar.
    node.performSemanticsAction(SemanticsActions.OnClick)
}

/**
 * Finds the editable field by its label text and replaces its whole content, so typing into the
 * same label again overwrites the earlier value.
 */
internal fun ComposeTestRule.type(label: String, text: String) =
    onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)
