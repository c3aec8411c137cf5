/*
 * Robolectric UI tests of the social tab. They cover the feed with likes, deletion, reports and
 * blocks; post detail with comments and images; composing and editing posts; the following feed
 * and its paging from cache; and the limits on comments. Posts are planted in the server's state
 * with givenPost, the app is launched on MainActivity, and the results are checked against the
 * server's posts, comments, reports, blocks and stored objects. Image pickers are answered through
 * Robolectric's activity shadow, which hands back file URIs as the result of the pending request.
 * openMenuOf ties a post card to its menu button by screen position.
 */
package com.norbelix.reader.social

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.state
import com.norbelix.reader.uid
import com.norbelix.reader.until
import com.norbelix.reader.data.local.PreferencesDataStore
import kotlinx.coroutines.runBlocking
import com.norbelix.reader.click
import com.norbelix.reader.exists
import com.norbelix.reader.shown
import com.norbelix.reader.waitFor
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.stubserver.Post
import com.norbelix.reader.ui.MainActivity
import java.io.File
import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The social tab (书友): feed, post detail, compose and edit, report; driven from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SocialTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    /**
     * The server rule wraps the compose rule, so the server is up before the activity launches.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * A post in the server's seed. Seeing it is taken as the sign that the feed has loaded.
     */
    private val harvest = "Today I learned the word 'harvest'. It sounds like the end of summer."


    /** A post by [phone], stored on the server as if published earlier. */
    private fun givenPost(phone: String, content: String): Long = server.state {
        // The id is taken from nextId inside the same state block, and the post is stored under
        // it.
        Post(nextId(), server.uid(phone), content, null, emptyList()).also { st.posts[it.id] = it }.id
    }

    private fun openSocial() {
        // Waits for the tab label before clicking it, then for the seeded post.
        compose.waitFor("书友")
        compose.click("书友")
        compose.waitFor(harvest)
    }

    /** The "更多操作" menu of the post with [content] (the button sits beside the card, in list order). */
    private fun openMenuOf(content: String) {
        // The first visible clickable card with this text, scrolled into view before its position
        // is read.
        val card = compose.shown(hasText(content) and hasClickAction()).first().apply { performScrollTo() }
        val cardTop = card.fetchSemanticsNode().boundsInRoot.top
        // Menu buttons come in list order. The first one whose top is at or below the card's top,
        // with 1 px of slack, belongs to this card.
        compose.shown(hasContentDescription("更多操作") and hasClickAction()).first { it.fetchSemanticsNode().boundsInRoot.top >= cardTop - 1 }.performClick()
    }

    /** Answers the app's image picker (GetMultipleContents) with one small picture file. */
    private fun pickImage(scenario: ActivityScenario<MainActivity>) {
        // 256 bytes counting 0 to 255, enough to be stored as an object.
        val file = File.createTempFile("pick", ".jpg").apply { writeBytes(ByteArray(256) { it.toByte() }) }
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Answers the most recent pending activity-for-result request, which is the picker
            // just opened.
            val request = shadow.peekNextStartedActivityForResult()
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test fun feedLikesAPostDeletesTheOwnOneReportsAndBlocksTheAuthor() {
        logInAsDemoUser(server)
        val me = server.uid("13800000000"); val lin = server.uid("13800000001")
        // A post by the demo user, so the menu offers deletion.
        val mine = givenPost("13800000000", "My own note for today.")
        val cat = "A cat who fixes clocks! The second chapter made me smile."
        // Seed posts are found by their content because their ids are not known in advance.
        val catId = server.state { st.posts.values.first { it.content == cat }.id }
        val harvestId = server.state { st.posts.values.first { it.content == harvest }.id }
        ActivityScenario.launch(MainActivity::class.java).use {
            openSocial()
            compose.waitFor("My own note for today.")

            // Matches the like button inside the cat post's card only.
            compose.click(hasContentDescription("点赞") and hasAnyAncestor(hasText(cat)))
            compose.until { server.state { me in st.posts[catId]!!.likes } }
            // The button's description turns to 取消点赞 once the like is shown.
            compose.waitUntil(10_000) { compose.shown(hasContentDescription("取消点赞") and hasAnyAncestor(hasText(cat))).isNotEmpty() }

            openMenuOf("My own note for today.")
            compose.click("删除")
            compose.waitUntil(10_000) { !compose.exists("My own note for today.") }
            // Deletion removes the post on the server too.
            assertTrue(server.state { mine !in st.posts })

            openMenuOf(harvest)
            compose.click("快速举报")
            compose.waitFor("举报提交成功")
            val report = server.state { st.reports.single() }
            // toString of a JSON string keeps its quotes, while the numeric id below has none.
            assertEquals("\"POST\"", report["targetType"].toString())
            // The quick report is sent with type SPAM.
            assertEquals("\"SPAM\"", report["reportType"].toString())
            assertEquals(harvestId.toString(), report["targetId"].toString())

            openMenuOf(harvest)
            compose.click("拉黑作者")
            compose.waitFor("已拉黑该用户")
            // The block is stored as a pair of blocker and blocked user.
            assertTrue(server.state { (me to lin) in st.blocks })
        }
    }

    @Test fun postDetailSendsACommentWithAnUploadedImage() {
        logInAsDemoUser(server)
        val me = server.uid("13800000000")
        val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSocial()
            compose.click(hasText(harvest))
            compose.waitFor("帖子详情")
            compose.waitFor("暂无评论，快来抢沙发吧")

            // The detail page's comment input is its only text field.
            compose.shown(hasSetTextAction()).single().performTextReplacement("What a lovely word.")
            compose.click(hasContentDescription("添加图片"))
            pickImage(scenario)
            // A thumbnail labelled 已选图片1 confirms the picked image was taken.
            compose.waitUntil(10_000) { compose.shown(hasContentDescription("已选图片1")).isNotEmpty() }
            compose.click(hasContentDescription("发送"))

            compose.until { server.state { st.pComments.isNotEmpty() } }
            // The typed text stays in the input until the answer arrives, so wait for the comment's image instead.
            compose.waitUntil(10_000) { compose.shown(hasContentDescription("评论图片1")).isNotEmpty() }
            // Sending clears the selected images.
            assertTrue(compose.shown(hasContentDescription("已选图片1")).isEmpty())
            // The comment's server time is shown as year-month-day hour:minute.
            compose.waitFor(SimpleDateFormat("yyyy-MM-dd HH:mm").format(server.state { st.pComments.values.single().createdAt }))
            // A sent comment clears the draft (a write that must not be left pending when the page closes).
            compose.until { runBlocking { prefs.getCommentDraft().second } == null }
        }
        val comment = server.state { st.pComments.values.single() }
        assertEquals(me, comment.userId)
        assertEquals("What a lovely word.", comment.content)
        // Exactly one image key, under comments/ plus the author's id, with the object stored on
        // the server.
        val key = comment.images.single()
        assertTrue(key, key.startsWith("comments/$me/") && server.state { key in st.objects })
    }

    @Test fun composeRefusesAnEmptyPostShowsTheViolationDialogThenPublishes() {
        logInAsDemoUser(server)
        val before = server.state { st.posts.size }
        ActivityScenario.launch(MainActivity::class.java).use {
            openSocial()
            compose.click(hasContentDescription("发布动态"))
            compose.waitFor("发布帖子")
            // Publishing is disabled while the text is empty.
            compose.onNode(hasText("发布") and hasClickAction()).assertIsNotEnabled()

            val editor = hasSetTextAction()
            // This text draws the violation dialog; the post count shows nothing was stored.
            compose.shown(editor).single().performTextReplacement("This has forbiddenword inside.")
            compose.click(hasText("发布"))
            compose.waitFor("内容违规")
            compose.click("知道了")
            assertEquals(before, server.state { st.posts.size })

            compose.shown(editor).single().performTextReplacement("A quiet chapter before sleep.")
            compose.click(hasText("发布"))
            compose.waitUntil(10_000) { !compose.exists("发布帖子") }
            // Takes the last entry in st.posts as the newly published post.
            val post = server.state { st.posts.values.last() }
            assertEquals("A quiet chapter before sleep.", post.content)
            assertEquals(server.uid("13800000000"), post.authorId)
        }
    }

    @Test fun editingTheOwnPostFromItsDetailSavesTheNewText() {
        logInAsDemoUser(server)
        val mine = givenPost("13800000000", "First draft of my thoughts.")
        ActivityScenario.launch(MainActivity::class.java).use {
            openSocial()
            compose.waitFor("First draft of my thoughts.")
            compose.click(hasText("First draft of my thoughts."))
            compose.waitFor("帖子详情")
            // Waits for the 更多 button to appear on the detail page before clicking.
            compose.waitUntil(10_000) { compose.shown(hasContentDescription("更多") and hasClickAction()).isNotEmpty() }
            compose.click(hasContentDescription("更多"))
            compose.click("编辑")
            compose.waitFor("编辑帖子")
            // The editor opens prefilled with the current text.
            compose.waitUntil(10_000) { compose.shown(hasSetTextAction() and hasText("First draft of my thoughts.")).isNotEmpty() }
            compose.shown(hasSetTextAction()).single().performTextReplacement("Second, better thoughts.")
            compose.click(hasText("保存"))
            // Saving updates the post on the server under its existing id.
            compose.until { server.state { st.posts[mine]!!.content == "Second, better thoughts." } }
            compose.waitUntil(10_000) { !compose.exists("编辑帖子") }
        }
    }

    @Test fun reportFromTheFeedSendsTheChosenTypeAndDescription() {
        logInAsDemoUser(server)
        val lin = server.uid("13800000001")
        val harvestId = server.state { st.posts.values.first { it.content == harvest }.id }
        ActivityScenario.launch(MainActivity::class.java).use {
            openSocial()
            openMenuOf(harvest)
            compose.click("举报")
            compose.waitFor("请选择举报类型")
            // Submitting stays disabled until a report type is chosen.
            compose.onNode(hasText("提交举报") and hasClickAction()).assertIsNotEnabled()
            compose.click("虚假欺骗")
            // Tapping the optional-description label brings up the single text field used below.
            compose.click("补充说明（选填）")
            compose.shown(hasSetTextAction()).single().performTextReplacement("Copied from elsewhere.")
            compose.click(hasText("提交举报"))
            compose.waitUntil(10_000) { !compose.exists("请选择举报类型") }
        }
        val report = server.state { st.reports.single() }
        assertEquals("\"POST\"", report["targetType"].toString())
        assertEquals("\"FRAUD\"", report["reportType"].toString())
        assertEquals(harvestId.toString(), report["targetId"].toString())
        // The report names the post's author as its target user.
        assertEquals(lin.toString(), report["targetUserId"].toString())
        assertEquals("\"Copied from elsewhere.\"", report["description"].toString())
    }

    @Test fun theFollowingTabShowsOnlyPostsOfFollowedAuthors() {
        logInAsDemoUser(server)
        // A new user whom the demo user does not follow; their post must show only on the
        // discovery feed.
        server.server.createUser("13900000011", "Stranger123", "mo")
        givenPost("13900000011", "A note from someone demo does not follow.")
        ActivityScenario.launch(MainActivity::class.java).use {
            openSocial()
            compose.waitFor("A note from someone demo does not follow.")
            compose.click("关注")
            // The seed has demo following lin, so lin's posts are the following feed.
            compose.waitUntil(10_000) { compose.exists(harvest) && !compose.exists("A note from someone demo does not follow.") }
            // Back on 发现, the unfollowed author's post shows again.
            compose.click("发现")
            compose.waitFor("A note from someone demo does not follow.")
        }
    }

    @Test fun aFeedFirstShownFromTheCacheStillLoadsItsNextPage() {
        logInAsDemoUser(server)
        // %02d pads to two digits, giving Paging post 01 up to Paging post 25; 25 is added last
        // and 01 is the oldest.
        for (n in 1..25) givenPost("13800000001", "Paging post %02d".format(n))
        repeat(2) { round ->
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitFor("书友")
                compose.click("书友")
                compose.waitFor("Paging post 25")
                // The first visit caches the following feed's first page; the second shows that
                // cache, and scrolling down still fetches page two.
                compose.click("关注")
                compose.waitFor("Paging post 25")
                // In the second round, scrolling to the oldest post needs the next page.
                // performScrollToNode throws until that post is in the list, so the scroll is
                // retried.
                if (round == 1) compose.until { runCatching { compose.shown(hasScrollToIndexAction()).single().performScrollToNode(hasText("Paging post 01")) }.isSuccess }
            }
        }
    }

    @Test fun aLikeTheServerRefusesIsRolledBackAndReported() {
        logInAsDemoUser(server)
        val harvestId = server.state { st.posts.values.first { it.content == harvest }.id }
        ActivityScenario.launch(MainActivity::class.java).use {
            openSocial()
            // Removed after the feed is shown, so the card stays on screen while the server
            // refuses the like.
            server.state { st.posts.remove(harvestId) }
            compose.click(hasContentDescription("点赞") and hasAnyAncestor(hasText(harvest)))
            compose.waitFor("操作失败，请重试")
            // The like is rolled back: the card still offers 点赞 and no 取消点赞 remains.
            assertTrue(compose.shown(hasContentDescription("点赞") and hasAnyAncestor(hasText(harvest))).isNotEmpty())
            assertTrue(compose.shown(hasContentDescription("取消点赞")).isEmpty())
        }
    }

    @Test fun theCommentBoxRefusesOverLongTextAndMoreThanNineImagesAndKeepsTheDraft() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSocial()
            compose.click(hasText(harvest))
            compose.waitFor("暂无评论，快来抢沙发吧")
            val input = hasSetTextAction()
            // 501 characters must be refused by the input.
            compose.shown(input).single().performTextReplacement("x".repeat(501))
            // The over-limit message is a short-lived snackbar; the refused text is what is checked.
            compose.waitForIdle()
            assertTrue(compose.shown(input and hasText("x".repeat(501))).isEmpty())

            compose.click(hasContentDescription("添加图片"))
            // Ten one-byte files, one more than the limit of nine images.
            val files = (1..10).map { n -> File.createTempFile("pick$n", ".jpg").apply { writeBytes(byteArrayOf(n.toByte())) } }
            scenario.onActivity { activity ->
                val shadow = shadowOf(activity)
                // The first URI creates the ClipData and the other nine are added as items, so a
                // single result carries all ten.
                val clip = ClipData.newRawUri("images", Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
                shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
            }
            compose.waitFor("最多上传9张图片")
            // The whole batch is refused; not even one image is kept.
            assertTrue(compose.shown(hasContentDescription("已选图片1")).isEmpty())

            compose.shown(input).single().performTextReplacement("Half a thought")
            // The draft is written on the main looper; leaving at once would cancel the write with the page.
            val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")
            compose.until { runBlocking { prefs.getCommentDraft().second } == "Half a thought" }
            // Leaves the page by the Back button, then reopens the same post.
            compose.click(hasContentDescription("Back"))
            compose.waitFor(harvest)
            compose.click(hasText(harvest))
            // The draft is restored into the input on the way back in.
            compose.waitUntil(10_000) { compose.shown(input and hasText("Half a thought")).isNotEmpty() }
        }
        // Nothing was sent as a comment.
        assertTrue(server.state { st.pComments.isEmpty() })
    }
}
