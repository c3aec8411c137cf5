package com.norbelix.reader.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.BuildConfig
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.ReportRepository
import com.norbelix.reader.data.repository.TopicBlockRepository
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.stubserver.StandInServer
import com.norbelix.reader.ui.MainActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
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

/** Reading preferences, topic block, blacklist, the update dialog and notifications, from the settings. */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val prefs: PreferencesDataStore get() = Graph.get("preferencesDataStoreProvider")

    private fun openSettings() {
        compose.onNode(hasText("用户") and hasClickAction()).performClick()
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
            compose.onNode(hasText(if (font == "sans") "无衬线" else "衬线") and hasClickAction()).assertIsSelected()
            compose.onNode(hasText(mapOf("compact" to "紧凑", "normal" to "标准", "relaxed" to "宽松")[lineHeight]!!) and hasClickAction()).assertIsSelected()
            compose.switchBeside("音量键翻页").assertIsOn()

            compose.onNodeWithContentDescription("字号").performSemanticsAction(SemanticsActions.SetProgress) { it(18f) }
            compose.tap(if (font == "sans") "衬线" else "无衬线")
            compose.tap("紧凑")
            compose.switchBeside("音量键翻页").performClick()
            compose.waitFor("字号 18")
            compose.waitUntil(10_000) { !runBlocking { prefs.isVolumeKeyEnabledSync() } }
            runBlocking {
                assertEquals(18, prefs.getFontSizeSync())
                assertEquals(if (font == "sans") "serif" else "sans", prefs.getFontIdSync())
                assertEquals("compact", prefs.getLineHeightSync())
            }
        }
    }

    @Test fun topicBlockListsEachTypeInItsTabAndUnblocksAPostTopic() {
        logInAsDemoUser(server)
        runBlocking {
            val repo: TopicBlockRepository = Graph.get("topicBlockRepositoryProvider")
            repo.blockTopic("连载剧透", "post")
            repo.blockTopic("打卡摘要", "note_summary")
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettings()
            compose.tap("屏蔽话题")
            compose.waitFor("打卡摘要")
            assertFalse(compose.exists("连载剧透"))
            compose.tap("帖子")
            compose.waitFor("连载剧透")
            compose.tap("取消屏蔽")
            compose.waitFor("暂无屏蔽话题")
        }
        val left = synchronized(server.server.lock) { server.server.st.topicBlocks.map { it.topicName to it.topicType } }
        assertEquals(listOf("打卡摘要" to "note_summary"), left)
    }

    @Test fun blacklistListsTheBlockedUserAndUnblocksThem() {
        logInAsDemoUser(server)
        val other = server.server.userIdOf("13800000001")!!
        runBlocking { Graph.get<ReportRepository>("reportRepositoryProvider").blockUser(other) }
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettings()
            compose.tap("黑名单")
            compose.waitFor("lin")
            compose.tap("移出黑名单")
            compose.waitFor("暂无拉黑用户")
        }
        assertTrue(synchronized(server.server.lock) { server.server.st.blocks.isEmpty() })
    }

    /** A newer version on the server: the start-up check shows the update dialog, whose button opens the download link. */
    @Test fun aNewerServerVersionShowsTheUpdateDialogThatOpensTheDownloadLink() {
        val seed = Json.parseToJsonElement(File("stubs/server/resources/seed.json").readText()).jsonObject
        val version = seed["version"]!!.jsonObject
        val raised = JsonObject(seed + ("version" to JsonObject(version + mapOf("latestVersionCode" to JsonPrimitive(130), "latestVersionName" to JsonPrimitive("1.3.0")))))
        val seedFile = File.createTempFile("seed", ".json").apply { writeText(raised.toString()); deleteOnExit() }
        server.server.shutdown()
        server.server = StandInServer(java.net.URI(BuildConfig.REMOTE_BASE_URL).port, seedFile.path).apply { start() }
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("发现新版本 1.3.0")
            compose.tap("立即更新")
            val opened = shadowOf(Graph.app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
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
            compose.tap("推送通知")
            compose.switchBeside("推送通知").assertIsOff()
        }
    }
}

/** The switch on the same row as this text (the nearest toggleable node at the text's height). */
private fun ComposeTestRule.switchBeside(text: String): androidx.compose.ui.test.SemanticsNodeInteraction {
    val label = onAllNodes(hasText(text)).onFirst()
    runCatching { label.performScrollTo() }
    val y = label.fetchSemanticsNode().boundsInRoot.center.y
    val toggles = onAllNodes(isToggleable()).fetchSemanticsNodes()
    val index = toggles.indices.minByOrNull { kotlin.math.abs(toggles[it].boundsInRoot.center.y - y) }!!
    return onAllNodes(isToggleable())[index]
}
