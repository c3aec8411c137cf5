/*
 * Robolectric tests of the profile tab, a user's home page and the profile editor, driven through
 * MainActivity. Server data is seeded or read inside server.state blocks, and the UI is driven
 * through shared helpers (waitFor, click, shown, until) plus two private extensions: centerX, for
 * checking that a count sits in its label's column, and scrollTo. The tests cover the stats card
 * and Lexile badge, follow, unfollow, private message and block on lin's home, avatar upload and
 * field edits in the editor, and a bio that the server rejects and so does not store.
 */
package com.norbelix.reader.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.state
import com.norbelix.reader.uid
import com.norbelix.reader.until
import com.norbelix.reader.click
import com.norbelix.reader.exists
import com.norbelix.reader.shown
import com.norbelix.reader.waitFor
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.stubserver.LexRecord
import com.norbelix.reader.stubserver.ShelfEntry
import com.norbelix.reader.stubserver.VocabWord
import com.norbelix.reader.ui.MainActivity
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile tab (用户), a user's home and the profile editor, driven from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * Text of a post on the social feed; seeing it shows the feed has loaded before lin's name is
     * tapped.
     */
    private val harvest = "Today I learned the word 'harvest'. It sounds like the end of summer."


    /**
     * The demo user's bio, which the server holds as seeded, marks that the profile tab has
     * loaded.
     */
    private fun openProfile() {
        compose.waitFor("用户")
        compose.click("用户")
        compose.waitFor("Reads a little every day.")
    }

    @Test fun profileTabShowsTheUserAndTheLexileBadgeFromTheServerAndOpensTheOwnHome() {
        logInAsDemoUser(server)
        val me = server.uid("13800000000")
        // Only the 840 score is checked below; the other record fields are passed as given.
        server.state { st.lexile += LexRecord(nextId(), me, 840, 15, 60_000, 1_000, 61_000, "120", listOf(1, 2, 3)) }
        // Two books on the shelf, three words, one follower: the stats card counts them.
        server.state {
            // Pairs in follows are (follower to followed), as the follow checks further down show,
            // so lin to me gives demo one follower.
            st.shelf += listOf(ShelfEntry(nextId(), me, 1), ShelfEntry(nextId(), me, 2)); st.follows += userIdOf("13800000001")!! to me
            listOf("lantern", "harvest", "meadow").forEach { val id = nextId(); st.vocab[id] = VocabWord(id, me, it) }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            openProfile()
            compose.waitFor("demo")
            // For each label, some node showing its count must sit within 2 px of the label's
            // horizontal centre, i.e. in the same column; for example a "2" at x=90 matches "书籍"
            // at x=91. until retries while the counts load.
            listOf("书籍" to 2, "生词" to 3, "粉丝" to 1).forEach { (label, n) -> compose.until { compose.centerX("$n").any { x -> compose.centerX(label).any { abs(it - x) < 2 } } } }
            compose.scrollTo("蓝思词汇量测试")
            compose.waitFor("840L")
            // The same score must also have been cached in preferences.
            assertEquals(840, runBlocking { Graph.get<PreferencesDataStore>("preferencesDataStoreProvider").getLexileCacheSync()?.latestLexile })

            compose.click("个人主页")
            compose.waitFor("编辑资料")
            // The user's own home offers no private-message button.
            assertTrue(compose.shown(hasText("私信")).isEmpty())
        }
    }

    @Test fun userHomeFollowsUnfollowsOpensAPrivateMessageAndBlocks() {
        logInAsDemoUser(server)
        val me = server.uid("13800000000"); val lin = server.uid("13800000001")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("书友")
            compose.click("书友")
            compose.waitFor(harvest)
            compose.click(hasText("lin"))
            compose.waitFor("Likes short stories and long walks.")

            // The seed has demo following lin; "已关注" shows once the relation has loaded. The tapped button
            // shows the new state at once but stays disabled until its request returns, so wait for it enabled.
            val button = { text: String -> hasText(text) and hasClickAction() and isEnabled() }
            compose.waitUntil(10_000) { compose.shown(button("已关注")).isNotEmpty() }
            compose.click(button("已关注"))
            // The server's follows set is read directly to confirm the unfollow took effect.
            compose.until { server.state { (me to lin) !in st.follows } }
            compose.waitUntil(10_000) { compose.shown(button("关注")).isNotEmpty() }
            compose.click(button("关注"))
            compose.until { server.state { (me to lin) in st.follows } }
            compose.waitUntil(10_000) { compose.shown(button("已关注")).isNotEmpty() }

            compose.click(hasText("私信"))
            compose.waitFor("还没有消息，打个招呼吧")
            compose.click(hasContentDescription("返回"))
            compose.waitFor("Likes short stories and long walks.")

            compose.click(hasContentDescription("更多"))
            // The first "拉黑" is the menu item; the second, after the dialog opens, confirms it.
            compose.click("拉黑")
            compose.waitFor("拉黑后将不再看到对方的内容，确定吗？")
            compose.click("拉黑")
            compose.waitFor("已拉黑该用户")
            assertTrue(server.state { (me to lin) in st.blocks })
        }
    }

    @Test fun editProfileUploadsAnAvatarAndSavesNameBioAndGender() {
        logInAsDemoUser(server)
        val me = server.uid("13800000000")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openProfile()
            compose.click("Reads a little every day.")
            compose.waitFor("编辑资料")
            // The editor is ready once a text field holds the current name, "demo".
            compose.waitUntil(10_000) { compose.shown(hasSetTextAction() and hasText("demo")).isNotEmpty() }

            compose.click("更换头像")
            // A 512-byte file whose byte i is i*7 cut to a byte, e.g. index 40 gives 280, stored
            // as 24, so the upload can be compared byte for byte.
            val file = File.createTempFile("avatar", ".jpg").apply { writeBytes(ByteArray(512) { (it * 7).toByte() }) }
            scenario.onActivity { activity ->
                val shadow = shadowOf(activity)
                // Robolectric runs no picker, so the result is delivered to the intent the editor
                // started, as a picker returning RESULT_OK with the file's URI would.
                shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            }
            compose.until { server.state { st.users[me]!!.avatarKey != null } }
            val key = server.state { st.users[me]!!.avatarKey!! }
            // The key must lie under avatars/<user id>/ and the stored object must hold exactly
            // the file's bytes; the key is the assertion message.
            assertTrue(key, key.startsWith("avatars/$me/") && server.state { st.objects[key]!!.bytes.contentEquals(file.readBytes()) })

            // single requires exactly one text field showing "demo".
            compose.shown(hasSetTextAction() and hasText("demo")).single().performTextReplacement("demo reader")
            compose.shown(hasSetTextAction() and hasText("Reads a little every day.")).single().performTextReplacement("Reads on the train.")
            compose.click("女")
            compose.click(hasText("保存"))
            // The editor has closed once "更换头像" is gone.
            compose.waitUntil(10_000) { !compose.exists("更换头像") }
            server.state {
                val u = st.users[me]!!
                assertEquals("demo reader", u.username)
                assertEquals("Reads on the train.", u.bio)
                // Choosing "女" is stored as gender 2.
                assertEquals(2, u.gender)
            }

            // A cleared bio is cleared on the server too.
            compose.waitFor("Reads on the train.")
            compose.click("Reads on the train.")
            compose.waitUntil(10_000) { compose.shown(hasSetTextAction() and hasText("Reads on the train.")).isNotEmpty() }
            compose.shown(hasSetTextAction() and hasText("Reads on the train.")).single().performTextReplacement("")
            compose.click(hasText("保存"))
            // The server's bio must become the cleared text rather than keep "Reads on the
            // train.".
            compose.until { server.state { st.users[me]!!.bio } == "" }
        }
    }

    /**
     * Horizontal centres, in root coordinates, of the displayed nodes whose text is exactly text.
     */
    private fun ComposeTestRule.centerX(text: String) = shown(hasText(text)).map { it.fetchSemanticsNode().boundsInRoot.center.x }

    /**
     * Scrolls the first scrollable container until a node with text is composed and in view.
     */
    private fun ComposeTestRule.scrollTo(text: String) = shown(hasScrollToNodeAction()).first().performScrollToNode(hasText(text))

    @Test fun aProfileWithABannedWordShowsTheViolationDialogAndIsNotSaved() {
        logInAsDemoUser(server)
        val me = server.uid("13800000000")
        ActivityScenario.launch(MainActivity::class.java).use {
            openProfile()
            compose.click("Reads a little every day.")
            compose.waitUntil(10_000) { compose.shown(hasSetTextAction() and hasText("Reads a little every day.")).isNotEmpty() }
            // The new bio contains a word the server refuses.
            compose.shown(hasSetTextAction() and hasText("Reads a little every day.")).single().performTextReplacement("Visit scamlink today")
            compose.click(hasText("保存"))
            compose.waitFor("内容违规")
            compose.click("知道了")
            // After the dialog is dismissed, the editor is still open.
            assertTrue(compose.exists("更换头像"))
        }
        // Checked after the activity has closed: the server kept the old bio.
        assertEquals("Reads a little every day.", server.state { st.users[me]!!.bio })
    }
}
