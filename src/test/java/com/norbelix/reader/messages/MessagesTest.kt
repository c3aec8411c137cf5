/*
 * Robolectric tests of the message centre, the conversation screen and the background message
 * sync. Each launches MainActivity as the demo user against ServerRule's server, whose state (st)
 * and lock the tests read and change directly. likeAndMessageArrive waits for the app's socket,
 * then has lin like a new post of demo's and push a private message; the first two tests start
 * from it. Assertions check both the screen and the server's items and messages, and the sync test
 * also reads Room through Graph's AppDatabase. The file-level exists extension backs the text
 * waits.
 */
package com.norbelix.reader.messages

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.shown
import com.norbelix.reader.until
import com.norbelix.reader.data.api.MessageSyncApi
import com.norbelix.reader.data.model.MessageReadRequest
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.AppDatabase
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.stubserver.Post
import com.norbelix.reader.ui.MainActivity
import java.text.SimpleDateFormat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Message centre, conversation and the background message sync over the stand-in server's WebSocket. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    /**
     * The server is the outer rule, so it outlives the compose rule at both ends.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * Getters are read on each use, after the rules have run, rather than when the test instance
     * is constructed.
     */
    private val stand get() = server.server
    private val db: AppDatabase get() = Graph.get("provideAppDatabaseProvider")
    /**
     * userIdOf returns null for an unknown number, and the !! turns that into a test failure.
     */
    private val demo get() = stand.userIdOf("13800000000")!!
    private val lin get() = stand.userIdOf("13800000001")!!
    private val question = "Have you read the lantern story?"

    /**
     * Both waits poll for up to 10 seconds on exact text matches via exists.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.exists(text) }
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !compose.exists(text) }
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    /** The social tab's message button (the library's has one too). */
    private val messagesButton = hasClickAction() and hasAnyDescendant(hasContentDescription("消息")) and
        hasAnySibling(hasAnyDescendant(hasContentDescription("发布动态")))
    private fun badge(count: String) = messagesButton and hasAnyDescendant(hasText(count))
    /**
     * The count text sits inside the button, whose merged node would fold it in, so the unmerged
     * tree is searched.
     */
    private fun badgeShown(count: String) = compose.onAllNodes(badge(count), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * single throws on zero or on several matches, so each test expects exactly one LIKE and one
     * MESSAGE item for demo.
     */
    private fun item(type: String) = stand.st.items.single { it.userId == demo && it.type == type }

    /** With the app's socket open, lin likes a post of the demo user's and sends a private message. */
    private fun likeAndMessageArrive() {
        // Pushes are sent only once the server counts exactly one open socket for demo; earlier
        // ones would reach no one.
        compose.until(15_000) { stand.openSocketCount(demo) == 1 }
        // The new post and its id are made under the server's lock, because the server's own
        // threads read st at the same time.
        val post = synchronized(stand.lock) {
            Post(stand.nextId(), demo, "Notes on a quiet morning", null, emptyList()).also { stand.st.posts[it.id] = it }
        }
        // The like and the message each create an item for demo, which is why the badge expects
        // "2".
        stand.likeFrom(lin, post.id)
        stand.pushMessageFrom(lin, demo, question)
    }

    @Test fun messageCentreShowsTheArrivalsInTheirTabsWithTheBadgeAndMarksThemRead() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            likeAndMessageArrive()
            tap("书友")
            compose.waitUntil(10_000) { badgeShown("2") }
            // The unmerged tree can hold more than one node matching the button, so the first is
            // clicked.
            compose.onAllNodes(messagesButton, useUnmergedTree = true).onFirst().performClick()
            waitFor("赞了你的帖子")
            waitFor("发来了私信")
            // The "点赞" tab shows likes only, so the message's row has to disappear.
            tap("点赞")
            waitGone("发来了私信")
            tap("私信")
            waitFor(question)
            // The item's creation time, formatted to the minute in the default time zone, must
            // appear on the message row.
            compose.until { compose.shown(hasText(SimpleDateFormat("yyyy-MM-dd HH:mm").format(item("MESSAGE").createdAt))).isNotEmpty() }
            waitGone("赞了你的帖子")

            // Marking the message read (on the merged tab) marks only it, here and on the server.
            tap("全部")
            waitFor("赞了你的帖子")
            // The ancestor condition picks the mark-read button inside the question's row, not the
            // like's.
            compose.onNode(hasText("标为已读") and hasClickAction() and hasAnyAncestor(hasText(question))).performClick()
            // The server's item flags prove the read went over the wire; the like stays unread.
            compose.until { item("MESSAGE").isRead }
            assertFalse(item("LIKE").isRead)
            // After the change, one mark-read button is left: the like's.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("标为已读") and hasClickAction()).fetchSemanticsNodes().size == 1 }
            compose.onNodeWithContentDescription("全部已读").performClick()
            compose.until { item("LIKE").isRead }
            waitGone("标为已读")
            compose.onNodeWithContentDescription("返回").performClick()
            compose.onAllNodes(messagesButton, useUnmergedTree = true).onFirst().assertExists()
            // Back on the social tab, the badge shows neither count.
            compose.waitUntil(10_000) { !badgeShown("1") && !badgeShown("2") }
        }
    }

    @Test fun conversationShowsTheHistoryAndSendsAReply() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            likeAndMessageArrive()
            tap("书友")
            compose.onAllNodes(messagesButton, useUnmergedTree = true).onFirst().performClick()
            tap("私信")
            waitFor(question)
            compose.onNode(hasText(question) and hasClickAction()).performClick()
            waitFor("输入消息…")
            waitFor(question)
            // single holds because lin's question is the only message before the reply is sent.
            compose.until { compose.shown(hasText(SimpleDateFormat("yyyy-MM-dd HH:mm").format(stand.st.messages.single().createdAt))).isNotEmpty() }
            compose.onNode(hasSetTextAction()).performTextInput("Yes, last night.")
            compose.onNodeWithContentDescription("发送").performClick()
            // The reply must reach the server's store from demo to lin with the typed text.
            compose.until { stand.st.messages.any { it.senderId == demo && it.receiverId == lin && it.content == "Yes, last night." } }
            waitFor("Yes, last night.")
            // substring matching catches any failure text that carries more words around this
            // phrase.
            compose.onNode(hasText("发送失败", substring = true)).assertDoesNotExist()
            // Reading the conversation marks lin's message read on the server.
            assertEquals(true, stand.st.messages.single { it.senderId == lin }.isRead)
        }
    }

    @Test fun backgroundSyncStoresPushedMessagesRenewsTheSocketTokenAndStopsOnLogout() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Sync starts without any screen opened, once demo's socket is counted as open.
            compose.until(15_000) { stand.openSocketCount(demo) == 1 }
            stand.pushMessageFrom(lin, demo, question)
            // Stored without any screen asking, and counted on the library's message badge.
            val rows = { runBlocking { db.messageDao().getByScope("message", demo) } }
            compose.until { rows().size == 1 }
            assertEquals("MESSAGE", rows().single().type)
            // No sibling condition here, so any clickable node with the "消息" description counts,
            // including the library's.
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("消息") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
            // The session row for the message scope keeps its own unread count, 1 after one push.
            assertEquals(1, runBlocking { db.sessionDao().get(demo, "message") }!!.unreadCount)

            // Read up to the first message on another device: the second one stays unread.
            stand.pushMessageFrom(lin, demo, "And the harbour one?")
            compose.until { rows().size == 2 }
            val api: MessageSyncApi = Graph.get("provideMessageSyncApiProvider")
            // The lower sequence id belongs to the first message pushed.
            val firstSeq = rows().minOf { it.seqId }
            // The read goes to the server from its own thread, outside the app's screens, so the
            // app learns of it only through the socket.
            Thread { runBlocking { api.read(demo, MessageReadRequest("message", firstSeq)) } }.start()
            compose.until { rows().single { it.seqId == firstSeq }.isRead }
            // With the first message read, the session's count drops from 2 to 1.
            compose.until { runBlocking { db.sessionDao().get(demo, "message") }!!.unreadCount == 1 }

            // token_expiring: the app fetches a new socket token.
            val issued = stand.st.wsTokens.size
            stand.expireWsTokens()
            // A new, valid token for demo must exist and the total must have grown.
            compose.until { stand.st.wsTokens.values.any { it.userId == demo && it.valid() } && stand.st.wsTokens.size > issued }

            // Logging out closes the socket and clears the local messages.
            // (Stored off the main thread, which the store's collectors need meanwhile.)
            val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")
            Thread { runBlocking { prefs.setLoggedIn(false) } }.start()
            // Both the socket count and the local rows have to reach zero.
            compose.until { stand.openSocketCount(demo) == 0 && rows().isEmpty() }
        }
    }
}

/**
 * Exact text match on the merged tree; true when at least one node has it.
 */
private fun ComposeTestRule.exists(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
