/*
 * Robolectric UI tests of the settings pages reached from the profile tab: reading preferences,
 * topic and user blocks, version checks, notifications, display options, and help with feedback.
 * Each test first seeds state through the app's repositories, the preferences store or the server.
 * It then launches MainActivity, drives the screen and reads back the preferences or the server's
 * state. switchBeside finds a row's switch by vertical position, and requestedPaths drains the
 * server's request log. One test replaces the running server with one built from an edited seed
 * file before logging in.
 */
package com.norbelix.reader.settings

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.BuildConfig
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.state
import com.norbelix.reader.until
import com.norbelix.reader.click
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.ReportRepository
import com.norbelix.reader.data.repository.TopicBlockRepository
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.stubserver.StandInServer
import com.norbelix.reader.ui.MainActivity
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Reading preferences, topic block, blacklist, the update dialog and notifications, from the settings. */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    /**
     * The server is the outer rule, so it runs before the compose rule and outlives it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val prefs: PreferencesDataStore get() = Graph.get("preferencesDataStoreProvider")

    /**
     * Same route as in the account tests: the profile tab, then 个性化设置, then a wait for the
     * settings home.
     */
    private fun openSettings() {
        compose.tap("用户")
        compose.tap("个性化设置")
        compose.waitFor("账号信息")
    }

    @Test fun readingPreferencesStartAtTheReadersDefaultsAndStoreEachChange() {
        logInAsDemoUser(server)
        // What the reader reads when nothing is stored.
        val (size, font, lineHeight) = runBlocking { Triple(prefs.getFontSizeSync(), prefs.getFontIdSync(), prefs.getLineHeightSync()) }
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettings()
            compose.tap("阅读主题")
            compose.waitFor("字号 $size")
            // Before the stored values load, the screen shows its own state's defaults (font "serif").
            compose.waitUntil(10_000) { runCatching { compose.onNode(hasText(if (font == "sans") "无衬线" else "衬线") and hasClickAction()).assertIsSelected() }.isSuccess }
            // Maps the stored line-height id to its button label. An id outside the three keys
            // makes the !! throw.
            compose.onNode(hasText(mapOf("compact" to "紧凑", "normal" to "标准", "relaxed" to "宽松")[lineHeight]!!) and hasClickAction()).assertIsSelected()
            // The volume-key switch starts on.
            compose.switchBeside("音量键翻页").assertIsOn()

            // Sets the slider through its semantics action to 18, independent of where its thumb
            // is drawn.
            compose.onNodeWithContentDescription("字号").performSemanticsAction(SemanticsActions.SetProgress) { it(18f) }
            // Picks the font that is not currently selected, so the stored font id must change.
            compose.tap(if (font == "sans") "衬线" else "无衬线")
            compose.tap("紧凑")
            compose.switchBeside("音量键翻页").performClick()
            compose.waitFor("字号 18")
            // Waits until the writes have landed before the exact assertions below. For example,
            // the size moves from its default to 18 and the line height to compact.
            compose.until { runBlocking { !prefs.isVolumeKeyEnabledSync() && prefs.getLineHeightSync() == "compact" && prefs.getFontSizeSync() == 18 } }
            runBlocking {
                assertEquals(18, prefs.getFontSizeSync())
                // The expected id is the opposite of the starting one: sans becomes serif, and
                // anything else becomes sans.
                assertEquals(if (font == "sans") "serif" else "sans", prefs.getFontIdSync())
                assertEquals("compact", prefs.getLineHeightSync())
            }
        }
    }

    @Test fun topicBlockListsEachTypeInItsTabAndUnblocksAPostTopic() {
        logInAsDemoUser(server)
        runBlocking {
            val repo: TopicBlockRepository = Graph.get("topicBlockRepositoryProvider")
            // Blocks one topic of each type before launch, so the page loads both from the server.
            repo.blockTopic("连载剧透", "post")
            repo.blockTopic("打卡摘要", "note_summary")
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettings()
            compose.tap("屏蔽话题")
            // The note_summary topic shows on the opening tab, while the post topic appears only
            // under the 帖子 tab.
            compose.waitFor("打卡摘要")
            assertFalse(compose.exists("连载剧透"))
            compose.tap("帖子")
            compose.waitFor("连载剧透")
            compose.tap("取消屏蔽")
            // Unblocking the only post topic leaves that tab empty.
            compose.waitFor("暂无屏蔽话题")
        }
        // On the server only the note_summary block remains.
        val left = server.state { st.topicBlocks.map { it.topicName to it.topicType } }
        assertEquals(listOf("打卡摘要" to "note_summary"), left)
    }

    @Test fun blacklistListsTheBlockedUserAndUnblocksThem() {
        logInAsDemoUser(server)
        // The !! fails the test if the seed has no user for this phone.
        val other = server.server.userIdOf("13800000001")!!
        runBlocking { Graph.get<ReportRepository>("reportRepositoryProvider").blockUser(other) }
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettings()
            compose.tap("黑名单")
            // Waits for the blocked user's name to show in the list.
            compose.waitFor("lin")
            compose.tap("移出黑名单")
            compose.waitFor("暂无拉黑用户")
        }
        // Removing the user from the list also removes the block on the server.
        assertTrue(server.state { st.blocks.isEmpty() })
    }

    /** A newer version on the server: the start-up check shows the update dialog, whose button opens the download link. */
    @Test fun aNewerServerVersionShowsTheUpdateDialogThatOpensTheDownloadLink() {
        // The seed file path is relative, so it resolves against the test process's working
        // directory.
        val seed = Json.parseToJsonElement(File("stubs/server/resources/seed.json").readText()).jsonObject
        val version = seed["version"]!!.jsonObject
        // Adding a pair to a map replaces that key. Here the version entry is swapped for a copy
        // whose two latest-version keys are overridden, and every other key stays.
        val raised = JsonObject(seed + ("version" to JsonObject(version + mapOf("latestVersionCode" to JsonPrimitive(130), "latestVersionName" to JsonPrimitive("1.3.0")))))
        val seedFile = File.createTempFile("seed", ".json").apply { writeText(raised.toString()); deleteOnExit() }
        // Shuts the running server down first so the new one can bind the same port.
        server.server.shutdown()
        // Uses the port from the app's configured base URL, so the app reaches the new server
        // without any change.
        server.server = StandInServer(java.net.URI(BuildConfig.REMOTE_BASE_URL).port, seedFile.path).apply { start() }
        // Logs in only after the restart, so the login state lives on the new server.
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("发现新版本 1.3.0")
            compose.tap("立即更新")
            // Robolectric records activities started from the application, and the update button's
            // intent is taken from there.
            val opened = shadowOf(Graph.app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            // The link is the server's base URL plus oss/ plus the downloadPath from the original
            // seed, which the edit left unchanged.
            assertEquals("${server.server.baseUrl}oss/${version["downloadPath"]!!.jsonPrimitive.content}", opened.dataString)
        }
    }

    @Test fun notificationSettingsOpenFromTheSettingsAndTheirSwitchTurnsOff() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettings()
            compose.tap("推送通知")
            compose.waitFor("通知设置")
            compose.switchBeside("推送通知").assertIsOn()
            // Tapping the row's label text is expected to flip the switch beside it.
            compose.tap("推送通知")
            compose.switchBeside("推送通知").assertIsOff()
        }
    }

    /**
     * Native graphics mode makes Robolectric really draw views, which the pixel check below needs.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun settingsHomeAppliesDarkModeAndStoresTheBookTitleDisplay() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSettings()
            // Each named section heading must be present on the settings home.
            listOf("账号", "通知", "显示", "隐私", "帮助", "关于").forEach { assertTrue(it, compose.exists(it)) }
            // The page's background at the right edge, halfway down: light until dark mode is on.
            fun brightness(): Float {
                var pixel = 0
                scenario.onActivity { a ->
                    val root = a.window.decorView
                    // Draws the whole decor view into an offscreen bitmap so that one pixel can be
                    // read back.
                    val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                    root.draw(Canvas(screen))
                    // Samples three pixels in from the right edge at half height, on the page
                    // background away from the rows' content.
                    pixel = screen.getPixel(screen.width - 3, screen.height / 2)
                }
                // Luminance runs from 0 for black to 1 for white, and 0.5 divides light from dark.
                return Color(pixel).luminance()
            }
            assertTrue(brightness() > 0.5f)
            compose.switchBeside("深色模式").assertIsOff()
            compose.switchBeside("深色模式").performClick()
            // The stored flag is checked first, then the redraw, because the theme follows the
            // stored value.
            compose.until { runBlocking { prefs.isDarkModeSync() } }
            compose.waitUntil(10_000) { brightness() < 0.5f }

            compose.click("书名显示")
            compose.click("中文")
            compose.until { runBlocking { prefs.getBookTitleDisplaySync() } == "chinese" }
            // Both texts on one node mean the row now shows 中文 as its current value.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("书名显示") and hasText("中文")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    /** With auto-check off nothing checks at start; the manual check asks the server, and the switch turns auto-check back on. */
    @Test fun aboutShowsTheVersionAndCheckUpdateAsksTheServerListsHistoryAndStoresItsSwitch() {
        logInAsDemoUser(server)
        // With auto-check off, no version check runs at start, so the last-check timestamp stays
        // 0.
        runBlocking { prefs.setAutoCheckUpdate(false) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSettings()
            compose.tap("关于我们")
            compose.waitFor("版本号 ${BuildConfig.VERSION_NAME}")
            // Goes back through the activity's back dispatcher to leave the about page.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitUntil(10_000) { !compose.exists("版本号 ${BuildConfig.VERSION_NAME}") }

            compose.tap("检查更新")
            // Timestamp 0 is shown as never checked.
            compose.waitFor("上次检查：暂未检查")
            // The release history is listed before any manual check.
            compose.waitFor("First release.")
            compose.switchBeside("自动检查更新").assertIsOff()
            assertEquals(0L, runBlocking { prefs.lastVersionCheckTsSync() })
            // tap picks the first match, so this waits until only one clickable 检查更新 node remains.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("检查更新") and hasClickAction()).fetchSemanticsNodes().size == 1 }
            compose.tap("检查更新")
            compose.waitFor("已是最新版本")
            compose.waitFor("上次检查：刚刚")
            // A manual check stores a timestamp above zero.
            assertTrue(runBlocking { prefs.lastVersionCheckTsSync() } > 0)
            // The request carries the app's own version code as the clientVersionCode query
            // parameter.
            assertTrue(requestedPaths().any { it.startsWith("/api/app/version-check?clientVersionCode=${BuildConfig.VERSION_CODE}") })

            compose.tap("自动检查更新")
            // Tapping the row turns auto-check back on in the store.
            compose.until { runBlocking { prefs.autoCheckUpdateSync() } }
        }
    }

    /** FAQ, search and the contact dialog, then feedback with three pictures (the most it takes) reaching the server. */
    @Test fun helpAnswersSearchesAndSendsFeedbackWithUpToThreeImages() {
        logInAsDemoUser(server)
        // The demo user's id, which the uploaded image keys must include.
        val me = server.server.userIdOf("13800000000")!!
        // File n holds 128 bytes of value index times n, wrapping past 255. File 1 starts 0,1,2,
        // file 2 starts 0,2,4 and file 3 starts 0,3,6, so the three contents differ and form a set
        // of three.
        val files = (1..3).map { n -> File.createTempFile("feedback$n", ".jpg").apply { writeBytes(ByteArray(128) { (it * n).toByte() }) } }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSettings()
            // The profile tab, composed behind the settings, has a row of the same name that no scroll brings into view.
            compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("深色模式"))).performScrollToNode(hasText("帮助与反馈"))
            compose.click("帮助与反馈")
            compose.tap("如何注销账号？")
            // The answer becomes visible after its question is tapped.
            compose.waitUntil(10_000) { compose.exists("进入「设置 - 账号与安全 - 注销账号」，输入「注销」确认后即可注销。注销后账号数据无法恢复。") }
            // Filtering on VIP hides unrelated questions and keeps the VIP one.
            compose.onNode(hasSetTextAction() and hasText("搜索问题")).performTextReplacement("VIP")
            compose.waitUntil(10_000) { !compose.exists("如何导入电子书？") }
            assertTrue(compose.exists("如何开通 VIP 会员？"))
            // The field is found by its current text, VIP. Clearing it brings back the full list.
            compose.onNode(hasSetTextAction() and hasText("VIP")).performTextReplacement("")
            compose.waitFor("如何导入电子书？")

            compose.tap("电话联系客服")
            compose.waitFor("是否拨打客服电话？")
            compose.tap("取消")
            compose.waitUntil(10_000) { !compose.exists("是否拨打客服电话？") }

            // Scrolls the lazy list to index 10 so the feedback form is composed before its image
            // buttons are used.
            compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("常见问题"))).performScrollToIndex(10)
            files.forEachIndexed { i, file ->
                compose.onNode(hasContentDescription("添加图片")).performClick()
                scenario.onActivity { activity ->
                    val shadow = shadowOf(activity)
                    shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                }
                compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("删除图片")).fetchSemanticsNodes().size == i + 1 }
            }
            // After three pictures the add button is gone, which caps the upload at three.
            assertFalse(compose.onAllNodes(hasContentDescription("添加图片")).fetchSemanticsNodes().isNotEmpty())
            compose.onNode(hasSetTextAction() and hasText("请描述您遇到的问题或建议")).performTextReplacement("The reader froze on page 12.")
            compose.tap("提交反馈")
            // The app's coroutines resume on the main looper, which waitUntil alone does not run here.
            compose.until { server.state { st.feedback.isNotEmpty() } }
        }
        // single() also checks that exactly one feedback entry reached the server.
        val sent = server.state { st.feedback.single() }
        assertEquals("The reader froze on page 12.", sent["content"]!!.jsonPrimitive.content)
        val keys = sent["images"]!!.jsonArray.map { it.jsonPrimitive.content }
        assertEquals(3, keys.size)
        // Each image key is stored under feedback/ plus the sender's id.
        keys.forEach { assertTrue(it, it.startsWith("feedback/$me/")) }
        // Compares contents as sets, so the order of upload does not matter. Each key must have a
        // stored object.
        assertEquals(files.map { it.readBytes().toList() }.toSet(), server.state { keys.map { st.objects[it]!!.bytes.toList() }.toSet() })
    }

    /** The paths of every request the stand-in server has had so far. */
    private fun requestedPaths(): List<String> =
        generateSequence { server.server.mws.takeRequest(0, TimeUnit.SECONDS) }.mapNotNull { it.path }.toList()
}

/** The switch on the same row as this text (the nearest toggleable node at the text's height). */
private fun ComposeTestRule.switchBeside(text: String): androidx.compose.ui.test.SemanticsNodeInteraction {
    val label = onAllNodes(hasText(text)).onFirst()
    // Scrolls the label into view where it can; a label outside any scrollable container makes
    // performScrollTo throw, which is ignored.
    runCatching { label.performScrollTo() }
    val y = label.fetchSemanticsNode().boundsInRoot.center.y
    val toggles = onAllNodes(isToggleable()).fetchSemanticsNodes()
    // Chooses the toggle whose centre is nearest in y. Example: with the label at y 400 and
    // switches at 120, 405 and 700, index 1 is chosen. The !! throws when no toggleable node
    // exists.
    val index = toggles.indices.minByOrNull { kotlin.math.abs(toggles[it].boundsInRoot.center.y - y) }!!
    return onAllNodes(isToggleable())[index]
}
