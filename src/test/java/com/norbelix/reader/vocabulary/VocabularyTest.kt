/*
 * Robolectric UI tests log in as the demo user and open MainActivity's 生词本 tab. They drive
 * dictionary search, search history, word detail, the vocabulary centre and review practice.
 * Results are checked on screen, in the test server's state and in the local database fetched
 * through Graph. Words and review logs go into the server under its lock before launch, so the
 * app's first sync brings them in. Two tests go around the UI: one calls the history repository
 * directly, and one swaps the server's dispatcher so review sessions are refused.
 */
package com.norbelix.reader.vocabulary

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.until
import com.norbelix.reader.data.local.db.AppDatabase
import com.norbelix.reader.data.repository.SearchHistoryRepository
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.stubserver.ReviewLog
import com.norbelix.reader.stubserver.addWord
import com.norbelix.reader.ui.MainActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Dictionary search, word detail, vocabulary centre and review practice, from MainActivity's 生词本 tab. */
@RunWith(RobolectricTestRunner::class)
class VocabularyTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * These are getters, so each access reads the value anew. demo throws (!!) if userIdOf finds
     * no id for that key.
     */
    private val stand get() = server.server
    private val db: AppDatabase get() = Graph.get("provideAppDatabaseProvider")
    private val demo get() = stand.userIdOf("13800000000")!!
    /**
     * One day in milliseconds, 86 400 000.
     */
    private val day = 24 * 3600_000L

    /** Lets the view models' debounce and delay timers on the main looper run. */
    private fun settle(ms: Long = 400) {
        // This advances the main looper's clock by ms and runs whatever came due, so timers
        // shorter than 400 ms fire. waitForIdle then lets Compose recompose with the new state.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        compose.waitForIdle()
    }
    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.exists(text) }
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !compose.exists(text) }
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    private fun openVocabulary() {
        tap("生词本")
        waitFor("今日计划")
    }
    private fun type(text: String) {
        // onNode expects exactly one node with a set-text action. Replacement overwrites the
        // previous query instead of appending to it.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        settle()
    }
    /** A search result card: the word together with its translation (a suggestion row has the word alone). */
    private fun resultCard(word: String) = hasClickAction() and SemanticsMatcher("result card of $word") { n ->
        n.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().let { it.size > 1 && it.first().text == word }
    }
    /** The figure shown above a label of the vocabulary centre's summary. */
    private fun count(label: String): String {
        // The unmerged tree keeps each label and its figure as separate nodes, and the sibling
        // matcher pulls the figure in. The figure comes just before its label in the fetched
        // order. For example, ["1", "已掌握"] gives index 1 − 1 = 0, which is "1". A missing label
        // makes indexOf return −1, and the lookup at −2 throws.
        val texts = compose.onAllNodes(hasText(label) or hasAnySibling(hasText(label)), useUnmergedTree = true).fetchSemanticsNodes()
            .map { n -> n.config[SemanticsProperties.Text].joinToString("") { it.text } }
        return texts[texts.indexOf(label) - 1]
    }
    private fun lookUp(word: String) {
        tap("查词")
        type(word)
        compose.waitUntil(10_000) { compose.onAllNodes(resultCard(word)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(resultCard(word)).performClick()
        waitFor("在线词典")
    }
    /**
     * This picks the scrollable list that contains the 我的生词 heading, so scroll calls reach the
     * word list and not another scrollable container.
     */
    private val wordList = hasScrollToIndexAction() and hasAnyDescendant(hasText("我的生词", substring = true))
    /**
     * Returns null once the server holds no entry for that word and user.
     */
    private fun serverWord(word: String) = stand.st.vocab.values.firstOrNull { it.userId == demo && it.word == word }

    @Test fun searchByPrefixAndChineseKeepsHistoryAndOpensTheWord() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            openVocabulary()
            tap("查词")
            type("bor")
            compose.waitUntil(10_000) { compose.onAllNodes(resultCard("borrow")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(resultCard("born")).assertExists()
            // The autocomplete row names the word as well.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("borrow") and hasClickAction()).fetchSemanticsNodes().size == 2 }
            // A Chinese query finds library, so search also matches on the translation.
            type("图书")
            compose.waitUntil(10_000) { compose.onAllNodes(resultCard("library")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("清除").performClick()
            waitFor("搜索历史")
            val history = { runBlocking { db.searchHistoryDao().getRecent().first().map { it.query } } }
            // Newest first: 图书 was typed after bor.
            assertEquals(listOf("图书", "bor"), history())

            // The ancestor match limits the click to the delete button in the bor row.
            compose.onNode(hasContentDescription("删除") and hasAnyAncestor(hasText("bor"))).performClick()
            compose.until { history() == listOf("图书") && !compose.exists("bor") }
            compose.onNodeWithContentDescription("清空历史").performClick()
            waitFor("确定要清空全部搜索历史吗？")
            tap("清空")
            compose.until { history().isEmpty() }
            waitGone("搜索历史")

            type("book")
            compose.waitUntil(10_000) { compose.onAllNodes(resultCard("book")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(resultCard("book")).performClick()
            waitFor("在线词典")
            waitFor("单词释义")
        }
    }

    @Test fun wordDetailShowsBothDictionariesAndAddsAndRemovesTheWord() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            openVocabulary()
            lookUp("book")
            // The online entry (the server's dictionary) first, then the shipped one.
            waitFor("1. A city in the morning is like a book.")
            tap("本地词典")
            waitFor("1. I'm reading a book about space.")
            compose.onNode(hasText("book a room")).performScrollTo()
            compose.onNodeWithContentDescription("播放US发音").performClick()

            compose.onNodeWithContentDescription("加入生词本").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("移出生词本")).fetchSemanticsNodes().isNotEmpty() }
            // Adding the word stores its translation on the server. Removing it deletes the server
            // entry, so serverWord returns null.
            assertEquals("n. 书；书籍", serverWord("book")!!.translation)
            compose.onNodeWithContentDescription("移出生词本").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("加入生词本")).fetchSemanticsNodes().isNotEmpty() }
            assertEquals(null, serverWord("book"))
        }
    }

    @Test fun vocabularyCentreShowsTheBookWithCountsPlanAndStatsAndRefreshesInFull() {
        val now = System.currentTimeMillis()
        synchronized(stand.lock) {
            stand.addWord(demo, "book")
            stand.addWord(demo, "river").apply {
                reviewCount = 1; correctCount = 1; lastReviewAt = now; nextReviewAt = now + day; masteryLevel = 1; updatedAt = now
            }
            // Reviewed eight times, the last three days ago: mastered, but not reviewed today.
            stand.addWord(demo, "moon").apply {
                reviewCount = 8; correctCount = 8; intervalDays = 15; lastReviewAt = now - 3 * day; nextReviewAt = now + 12 * day
                masteryLevel = 4; updatedAt = now
            }
            // These are review logs for today and yesterday; the streak figure below expects 2
            // from them.
            stand.st.reviews += ReviewLog(demo, now, 5, false)
            stand.st.reviews += ReviewLog(demo, now - day, 5, false)
        }
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            openVocabulary()
            waitFor("我的生词（3）")
            waitFor("新词 0 个 · 复习 1 个")
            waitFor("学习统计")
            // Expected values: one mastered word (moon, masteryLevel 4), one review today, and a
            // two-day streak.
            assertEquals("1", count("已掌握"))
            assertEquals("1", count("今日复习"))
            assertEquals("2", count("连续天数"))
            // Scrolls to moon's row, which shows its review count of 8.
            compose.onNode(wordList).performScrollToNode(hasText("复习 8 次"))
            // The cache rows keep the review fields the sync brought.
            val rows = runBlocking { db.vocabularyDao().getVocabularyList(demo) }.associateBy { it.word }
            assertEquals(8, rows.getValue("moon").reviewCount)
            assertEquals(15, rows.getValue("moon").intervalDays)
            assertNotNull(rows.getValue("river").lastReviewAt)

            // A full refresh drops what the server no longer has.
            synchronized(stand.lock) { stand.st.vocab.values.removeIf { it.word == "book" } }
            compose.onNodeWithContentDescription("刷新").performClick()
            waitFor("我的生词（2）")
            assertEquals(setOf("river", "moon"), runBlocking { db.vocabularyDao().getVocabularyList(demo) }.map { it.word }.toSet())

            compose.onNode(wordList).performScrollToNode(hasText("river") and hasClickAction())
            compose.onNode(hasText("river") and hasClickAction()).performClick()
            waitFor("在线词典")
        }
    }

    @Test fun reviewPracticeRatesBothWordsInCardAndChoiceModesThenOffersEarlyReview() {
        synchronized(stand.lock) {
            stand.addWord(demo, "book")
            stand.addWord(demo, "river")
        }
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            openVocabulary()
            tap("开始复习")
            // "1 / 2" is the progress: first of the two seeded words.
            waitFor("1 / 2")
            // Multiple choice applies from the next word on.
            tap("选择题模式")
            tap("显示释义")
            tap("认识")
            waitFor("2 / 2")
            waitFor("请选择正确的释义")
            // The vocabulary tab stays composed behind the practice page, so only a word on screen counts.
            val second = listOf("book", "river").first { w ->
                val all = compose.onAllNodes(hasText(w))
                (0 until all.fetchSemanticsNodes().size).any { runCatching { all[it].assertIsDisplayed() }.isSuccess }
            }
            // The right choice is the server's translation of whichever word is on screen.
            tap(serverWord(second)!!.translation!!)
            // Advancing 1 100 ms lets the wait after a choice elapse before the round can end.
            settle(1_100)
            waitFor("本轮复习完成！")
            // Both words reach the server rated 5, and each has one review.
            compose.until { stand.st.reviews.size == 2 }
            assertEquals(listOf(5, 5), stand.st.reviews.map { it.quality })
            for (w in listOf("book", "river")) {
                val sw = serverWord(w)!!
                assertEquals(1, sw.reviewCount)
                assertEquals(2, sw.memoryStrength)
            }

            tap("完成")
            tap("开始复习")
            // Nothing is due after the round, so the empty state shows the word total and offers
            // 提前复习, which starts over with both words.
            waitFor("今天没有需要复习的单词")
            waitFor("生词本共 2 个单词")
            tap("提前复习")
            waitFor("1 / 2")
        }
    }

    /** The history keeps the newest hundred searches; a repeated search moves to the top instead of adding a row. */
    @Test fun searchHistoryKeepsTheNewestHundredAndARepeatMovesUp() = runBlocking {
        val history: SearchHistoryRepository = Graph.get("provideSearchHistoryRepositoryProvider")
        // This saves 101 queries, q0 to q100. The 2 ms sleep gives consecutive saves different
        // times.
        for (i in 0..100) {
            history.saveQuery("q$i", 1)
            Thread.sleep(2)
        }
        history.saveQuery("q50", 3)
        // Asking for 200 rows shows that the store holds only 100. q0, the oldest, is gone, and
        // the repeated q50 sits on top with its new result count of 3.
        val rows = history.getRecent(200).first()
        assertEquals(100, rows.size)
        assertEquals(listOf("q50", "q100"), rows.take(2).map { it.query })
        assertEquals(3, rows.first().resultCount)
        assertEquals(null, rows.firstOrNull { it.query == "q0" })
    }

    /** A session the server refuses stays pending, is shown, and goes out again on 重新同步. */
    @Test fun aRefusedSessionStaysPendingAndIsResent() {
        synchronized(stand.lock) { stand.addWord(demo, "river") }
        // The saved dispatcher answers every request except review sessions, which get 503 while
        // refuse is true. The closure reads refuse on each request, so setting it false later lets
        // the resend through.
        val real = stand.mws.dispatcher
        var refuse = true
        stand.mws.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (refuse && request.path!!.startsWith("/vocabulary/review-session")) MockResponse().setResponseCode(503)
                else real.dispatch(request)
        }
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            openVocabulary()
            tap("开始复习")
            waitFor("显示释义")
            tap("显示释义")
            // 忘记 is sent as quality 0, and the word's correctCount stays 0.
            tap("忘记")
            waitFor("本轮复习完成！")
            waitFor("1 条复习记录未同步")
            // The refused session reached no server state, yet the screen still reports it as
            // pending.
            assertEquals(0, stand.st.reviews.size)
            refuse = false
            tap("重新同步")
            waitGone("1 条复习记录未同步")
            assertEquals(listOf(0), stand.st.reviews.map { it.quality })
            assertEquals(0, serverWord("river")!!.correctCount)
        }
    }
}

/**
 * Returns false instead of throwing when nothing matches, so it can be polled inside waitUntil.
 */
private fun ComposeTestRule.exists(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
