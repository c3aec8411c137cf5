/*
 * Drives the Lexile test through MainActivity under Robolectric, against the server held by
 * ServerRule, answering from the same question bank the app keeps in res/raw. takeTest opens the
 * test from the library card, answers fifteen questions and reads the score shown. The first test
 * checks that this score reaches the API and the library screen. The second shuts the server down
 * before the last answer, then checks that the submit is stored as pending and later resent by
 * syncFromData to a new server.
 */
package com.norbelix.reader.lexile

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.BuildConfig
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.until
import com.norbelix.reader.data.api.LexileApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.LexileQuestion
import com.norbelix.reader.data.repository.LexileRepository
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.stubserver.StandInServer
import com.norbelix.reader.ui.MainActivity
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The Lexile test from the library: 15 adaptive questions, the result, its upload, and the retry of a failed upload. */
@RunWith(RobolectricTestRunner::class)
class LexileTestFlowTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    /**
     * The server rule is outermost, so the server is up before the Compose rule and the activity
     * start, and is torn down after them.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * The path is relative, so the tests must run with the module directory as the working
     * directory.
     */
    private val bank = Json.decodeFromString(
        ListSerializer(LexileQuestion.serializer()),
        File("src/main/res/raw/lexile_questions.json").readText(),
    )

    /** Opens the test from the library's level card, answers 15 questions as a reader near 900L, and returns the shown score. */
    private fun takeTest(beforeLast: () -> Unit = {}): Int {
        // The card showing the range BR - 300L is the entry point to the test.
        compose.until { compose.exists("BR - 300L") }
        compose.onNodeWithText("BR - 300L").performScrollTo().performClick()
        compose.until { compose.exists("开始测试") }
        // No earlier result may be shown, so each caller has to start with a user who has none.
        assertFalse(compose.exists("上次测试："))
        compose.onNode(hasText("开始测试") and hasClickAction()).performClick()
        val asked = HashSet<Int>()
        for (n in 1..15) {
            // Waits for the counter n / 15, then finds the question on screen by its sentence,
            // shown quoted with the three-underscore blank widened to six, skipping questions
            // already answered.
            compose.until(5_000) { compose.exists("$n / 15") }
            val q = bank.first { it.id !in asked && compose.exists("\"" + it.sentence.replace("___", "______") + "\"") }
            asked += q.id
            // Lets the caller act while the last answer is still unsent.
            if (n == 15) beforeLast()
            // Questions at or below 900 are answered right, and harder ones wrong by taking the
            // next option, which models a reader near 900L.
            val pick = if (q.lexileLevel <= 900) q.correctAnswer else (q.correctAnswer + 1) % q.options.size
            compose.onNode(hasText(q.options[pick]) and hasClickAction()).performClick()
            // Advances the main looper by 1.2 s so that work posted with a delay after an answer
            // runs, then lets Compose settle.
            ShadowLooper.idleMainLooper(1_200, TimeUnit.MILLISECONDS)
            compose.waitForIdle()
        }
        compose.until { compose.exists("你的蓝思阅读分级预测为") }
        // Scans 10L to 1500L in steps of 10 and takes the first value that matches a text node
        // exactly.
        val shown = (1..150).map { it * 10 }.first { compose.exists("${it}L") }
        assertTrue("a reader near 900L scores near it, got $shown", shown in 700..1100)
        return shown
    }

    @Test fun fullTestFromTheLibraryShowsTheScoreUploadsItAndTheLibraryShowsIt() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The login sync has fetched the stat of a user who never took the test: the intro shows no last result.
            val sync = CoroutineScope(Dispatchers.IO).launch { Graph.get<LexileRepository>("lexileRepositoryProvider").syncFromData(server.server.userIdOf("13800000000")!!) }
            compose.until { sync.isCompleted }
            val shown = takeTest()
            // The upload is asynchronous, so the stat is polled until its latest value equals the
            // score shown.
            compose.until { runBlocking { Graph.get<LexileApi>("provideLexileApiProvider").getStat().data?.latestLexile } == shown }
            compose.onNodeWithText("未同步到云端，将在网络恢复后自动重试").assertDoesNotExist()
            // single() also fails if the upload was recorded more than once.
            val record = runBlocking { Graph.get<LexileApi>("provideLexileApiProvider").getHistory().data!!.single() }
            assertEquals(shown, record.finalLexile)
            compose.onNode(hasText("去书库挑选书籍") and hasClickAction()).performClick()
            // The library's level card must pick up the new score, with up to 15 s allowed.
            compose.until(15_000) { compose.exists("我的蓝思值 ${shown}L") }
        }
    }

    @Test fun aSubmitWhileTheServerIsDownIsKeptAndResentBySync() {
        logInAsDemoUser(server)
        val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")
        val shown = ActivityScenario.launch(MainActivity::class.java).use {
            // Shutting the server down before the 15th answer makes the final submit fail, which
            // raises the retry notice.
            takeTest(beforeLast = { server.server.shutdown() }).also {
                compose.until { compose.exists("未同步到云端，将在网络恢复后自动重试") }
            }
        }
        // The failed result is kept in preferences as a pending submit.
        assertTrue(runBlocking { prefs.getLexilePendingSubmitSync() }.orEmpty().isNotEmpty())
        // The server is back (a fresh one on the same port); the user logs in again and the sync resends.
        val back = ServerRule().apply { server = StandInServer(java.net.URI(BuildConfig.REMOTE_BASE_URL).port).apply { start() } }
        try {
            logInAsDemoUser(back)
            // Resends the pending submit for the stored user id.
            runBlocking { Graph.get<LexileRepository>("lexileRepositoryProvider").syncFromData(prefs.getUserIdSync()!!.toLong()) }
            val stat = runBlocking { Graph.get<LexileApi>("provideLexileApiProvider").getStat().data!! }
            assertEquals(shown, stat.latestLexile)
            // A successful resend clears the pending entry and caches the new stat locally.
            assertTrue(runBlocking { prefs.getLexilePendingSubmitSync() }.isNullOrEmpty())
            assertEquals(shown, runBlocking { prefs.getLexileCacheSync() }?.latestLexile)
        } finally {
            back.server.shutdown()
        }
    }
}

private fun ComposeTestRule.exists(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
