/*
 * Drives the reader's tools end to end through MainActivity under Robolectric, against the stub
 * server held by ServerRule. Each test logs in as the demo user or seeds data, then launches the
 * activity. Most tests then open cloud book 3 from the library, select text by a long press at a
 * fixed page coordinate and tap through the lookup, AI, note or highlight UI. They then check the
 * screen together with the stub server's state, and the Room database for highlights. The helpers
 * share the lateinit scenario, which each test assigns before vm() or openBook() read from the
 * activity. Waits poll the semantics tree or server state instead of sleeping, because streams,
 * sockets and sheets settle asynchronously.
 */
package com.norbelix.reader.readertools

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.state
import com.norbelix.reader.uid
import com.norbelix.reader.until
import com.norbelix.reader.data.local.db.AppDatabase
import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.exists
import com.norbelix.reader.stubserver.SComment
import com.norbelix.reader.stubserver.topicBlocked
import com.norbelix.reader.data.api.HighlightApi
import com.norbelix.reader.data.model.HighlightUpsertRequest
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.HighlightRepository
import com.norbelix.reader.ui.MainActivity
import com.norbelix.reader.ui.screens.reader.ReaderState
import com.norbelix.reader.ui.screens.reader.ReaderViewModel
import com.norbelix.reader.util.TtsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The reader's tools on "The Clockmaker's Cat" (cloud book 3), driven from MainActivity: word
 * lookup, AI analysis and translation, VIP gating, speech and the highlight list. Native graphics, so the page is laid out and hit-tested as on a device;
 * its first line reads "Mr. Bell had a small shop on a quiet", the second "street. The shop …".
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderToolsTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    /**
     * The server rule is the outer one, so the stub starts before the compose rule and outlives
     * it. The compose rule is empty because each test launches the activity itself through
     * ActivityScenario.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * These are pixel positions on the laid-out page. Native graphics give a fixed layout, so a
     * press at one of these points always lands on the same text; the tests rely on that layout.
     */
    private val small = Offset(232f, 103f)
    private val street = Offset(55f, 145f)
    /**
     * This is the whole sentence the press falls in. The analysis and note tests expect this full
     * sentence to be stored, not just the word under the finger.
     */
    private val firstSentence = "Mr. Bell had a small shop on a quiet street."

    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Reads the activity's view model through onActivity, which runs on the main thread. Callers
     * treat a null result as "not ready yet" and keep polling.
     */
    private fun vm(): ReaderViewModel? {
        var v: ReaderViewModel? = null
        scenario.onActivity { v = it.readerViewModel }
        return v
    }

    /**
     * The match is on substrings, so shows("赞 1") is also true for a longer label that contains
     * it.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String) = compose.until { shows(text) }

    /** Taps the one node [m] matches once it is displayed and enabled (a popup or sheet may still be settling). */
    private fun tap(m: SemanticsMatcher) {
        // Waits until exactly one enabled node matches and it is displayed. While a popup animates
        // in, two matches or an off-screen node keep the loop waiting. runCatching turns the
        // failed display assertion into false instead of an exception.
        compose.until { compose.onAllNodes(m and isEnabled()).fetchSemanticsNodes().size == 1 && runCatching { compose.onNode(m).assertIsDisplayed() }.isSuccess }
        compose.onNode(m).performClick()
    }
    /**
     * The first root is the main window, where the page's touch input goes; popups and sheets form
     * further roots.
     */
    private fun page(): SemanticsNodeInteraction = compose.onAllNodes(isRoot())[0]

    /** Library → 钟表匠的猫 → 开始阅读, until the first page is laid out. */
    private fun openBook(): ReaderViewModel {
        waitText("钟表匠的猫")
        compose.onAllNodesWithText("钟表匠的猫")[0].performClick()
        waitText("开始阅读")
        compose.onNode(hasText("开始阅读") and hasClickAction()).performClick()
        // Waits for both the ReadyToRead state and a non-empty page list, since pages can arrive
        // after the state. The waitForIdle afterwards lets the page draw, so the fixed offsets hit
        // text.
        compose.waitUntil(15_000) { vm()?.let { it.readerState.value is ReaderState.ReadyToRead && it.pages.value.isNotEmpty() } == true }
        compose.waitForIdle()
        return vm()!!
    }

    private fun launch(block: () -> Unit) {
        logInAsDemoUser(server)
        // use closes the scenario after the block, even when an assertion fails. scenario is
        // assigned first so that vm() works inside the block.
        ActivityScenario.launch(MainActivity::class.java).use { scenario = it; block() }
    }

    private fun select(at: Offset) {
        // A long press starts a selection. 查词 in the selection menu is the sign that the menu is
        // up.
        page().performTouchInput { longClick(at) }
        waitText("查词")
    }

    @Test fun tappingAWordOpensTheLookupSheetAddsItToVocabularyAndOpensItsDetail() = launch {
        openBook()
        // A plain tap on a word, not a long press, opens the lookup sheet.
        page().performTouchInput { click(street) }
        waitText("加入生词本")
        compose.onNodeWithText("street").assertExists()
        compose.onNodeWithText("加入生词本").performClick()
        waitText("已加入")
        assertTrue(server.state { st.vocab.values.any { it.word == "street" } })
        // The detail button may be below the visible part of the sheet, hence the scroll before
        // the click.
        compose.onNodeWithText("查看详情").performScrollTo().performClick()
        // The detail page has opened once the sheet's add button is gone but the word is still on
        // screen.
        compose.waitUntil(10_000) { !shows("加入生词本") && shows("street") }
    }

    @Test fun aiAnalysisStreamsIntoTheSentenceRecordAndIsSavedForTheCloudBook() = launch {
        openBook()
        select(small)
        tap(hasText("AI分析"))
        waitText("句子记录")
        waitText("【结构】")
        // Waits for exactly one stored analysis; single() below would throw on zero or on several.
        compose.until { server.state { st.analyses.size } == 1 }
        val saved = server.state { st.analyses.single() }
        assertEquals(3L, saved.bookId)
        assertEquals(firstSentence, saved.sentenceText)
        assertTrue(saved.result.contains("【结构】"))
    }

    @Test fun aiTranslationStreamsIntoTheSheet() = launch {
        openBook()
        select(small)
        tap(hasText("AI翻译"))
        waitText("逐词直译")
        // Several speaker buttons may exist, so this only checks that at least one does.
        compose.onAllNodesWithContentDescription("朗读句子")[0].assertExists()
    }

    @Test fun premiumModelPickShowsTheVipHintAndLeadsToMembership() = launch {
        openBook()
        select(small)
        tap(hasText("AI分析"))
        waitText("【结构】")
        compose.onNode(hasContentDescription("选择模型")).performClick()
        compose.onNodeWithText("qwen3.7-plus").performClick()
        // The hint appears as soon as the premium model is picked inside the analysis sheet,
        // before any membership page.
        waitText("会员专享模型")
        compose.onNodeWithText("开通会员").performClick()
        waitText("年度会员")
    }

    @Test fun speakerReadsTheSentenceAloud() = launch {
        val tts: TtsManager = Graph.get("ttsManagerProvider")
        var played = false
        // With Unconfined, the collector runs at once in the emitting thread. played therefore
        // records any true emission, even one that quickly turns false again.
        val watch = CoroutineScope(Dispatchers.Unconfined)
        watch.launch { tts.isPlaying.collect { if (it) played = true } }
        openBook()
        select(small)
        tap(hasText("AI分析"))
        waitText("【结构】")
        compose.onNode(hasContentDescription("朗读")).performClick()
        compose.waitUntil(10_000) { played }
        watch.cancel()
    }

    @Test fun myHighlightsHidesDeletedOnesDeletesOnTheServerAndOpensTheReader() {
        logInAsDemoUser(server)
        // Highlights are seeded through the repository before the activity starts. "c" is
        // soft-deleted so the list must leave it out.
        val repo: HighlightRepository = Graph.get("provideHighlightRepositoryProvider")
        val userId = server.uid("13800000000")
        runBlocking {
            repo.createOrUpdate(userId, 3, "a", 0, 15, 20, "small", "MARKER", "yellow", cloudBookId = 3)
            repo.createOrUpdate(userId, 3, "b", 0, 37, 43, "street", "MARKER", "blue", cloudBookId = 3)
            repo.createOrUpdate(userId, 3, "c", 0, 31, 36, "quiet", "MARKER", "red", cloudBookId = 3)
            repo.softDelete(userId, 3, "c", cloudBookId = 3)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            scenario = it
            // Waits for the bottom bar's 用户 entry, which appears only after startup.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("用户") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("用户") and hasClickAction()).performClick()
            compose.onNodeWithText("我的划线").performScrollTo().performClick()
            waitText("small")
            compose.onNodeWithText("street").assertExists()
            compose.onNodeWithText("quiet").assertDoesNotExist()
            // Deletes the first row; the checks below expect it to be "small".
            compose.onAllNodesWithContentDescription("删除")[0].performClick()
            compose.waitUntil(10_000) { !shows("small") }
            // On the server a deletion sets deletedAt; the record stays in place.
            assertTrue(server.state { st.highlights.values.single { h -> h.clientUuid == "a" }.deletedAt != null })
            waitText("street")
            // Tapping a remaining highlight must open the reader.
            compose.onNodeWithText("street").performClick()
            compose.waitUntil(15_000) { vm()?.readerState?.value is ReaderState.ReadyToRead }
        }
    }

    /** The server refuses a premium model: the sheet says so and leads to the membership page. */
    @Test fun vipRefusalOfTheTranslationStreamLeadsToMembership() {
        // Stored before the activity starts: a blocking write on the main thread of a running app could wait forever.
        val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")
        // The premium model is stored before launch, so the app already reads it when the
        // translation starts.
        runBlocking { prefs.setAiAnalysisModel("qwen3.7-plus") }
        launch {
            openBook()
            select(small)
            tap(hasText("AI翻译"))
            // The refusal comes from the stub server for this model, not from a client-side check.
            waitText("仅限会员使用")
            compose.onNodeWithText("去开通").performClick()
            waitText("年度会员")
        }
    }

    /**
     * single() throws if no record or several records carry this uuid.
     */
    private fun serverHighlight(uuid: String) = server.state { st.highlights.values.single { it.clientUuid == uuid } }
    private fun roomHighlights(): List<HighlightEntity> = runBlocking {
        // Reads Room directly. Soft-deleted rows are still returned here, as the deletedAt check
        // further down relies on.
        Graph.get<AppDatabase>("provideAppDatabaseProvider").highlightDao().getAllByBook(server.uid("13800000000"), 3)
    }

    /** 划线 takes the last style and colour, the panel restyles it, a change from elsewhere arrives over the socket, 删除划线 removes it. */
    @Test fun highlightIsCreatedRestyledRefreshedOverTheSocketAndDeleted() {
        logInAsDemoUser(server)
        val me = server.uid("13800000000")
        val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")
        // 划线 reuses the last saved style and colour; the assertions on the new highlight check
        // exactly these two values.
        runBlocking { prefs.saveHighlightLastStyle("UNDERLINE"); prefs.saveHighlightLastColor("green") }
        ActivityScenario.launch(MainActivity::class.java).use {
            scenario = it
            val vm = openBook()
            select(small)
            waitText("划线")
            tap(hasText("划线"))
            compose.until { server.state { st.highlights.size } == 1 }
            val uuid = server.state { st.highlights.values.single().clientUuid }
            // Joins the three fields into one string, so a failure shows all of them at once.
            assertEquals("shop UNDERLINE green", serverHighlight(uuid).fields.let { f -> "${f["selectedText"].str()} ${f["style"].str()} ${f["color"].str()}" })
            assertEquals("UNDERLINE green", roomHighlights().single().let { h -> "${h.style} ${h.color}" })

            // The style panel appears after creation; its buttons carry the style and colour names
            // as content descriptions.
            compose.until { compose.onAllNodes(hasContentDescription("SQUIGGLE")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasContentDescription("SQUIGGLE")).performClick()
            compose.until { serverHighlight(uuid).fields["style"].str() == "SQUIGGLE" }
            compose.onNode(hasContentDescription("blue")).performClick()
            compose.until { serverHighlight(uuid).fields["color"].str() == "blue" }
            // Room is checked after the server, because the local copy may update later.
            compose.until { roomHighlights().single().let { h -> h.style == "SQUIGGLE" && h.color == "blue" } }

            // Another device marks "street": the server's socket frame brings it into the page.
            compose.until { server.server.openSocketCount(me) > 0 }
            // Posts through the API as a different client uuid. The change then reaches the page
            // only through the server's socket push, not through the local view model.
            runBlocking {
                Graph.get<HighlightApi>("provideHighlightApiProvider")
                    .upsert(HighlightUpsertRequest(3, "other-device", 0, 37, 43, "street", "MARKER", "red"))
            }
            compose.until { vm.getCurrentHighlightsForChapter().value.any { h -> h.clientUuid == "other-device" && h.color == "red" } }

            // A tap clears the selection, the next one selects the highlight, a long press offers 删除划线.
            // The page first takes up the new highlights (its tap handler restarts on them).
            ShadowLooper.idleMainLooper()
            compose.waitForIdle()
            page().performTouchInput { click(small) }
            // The selection menu from creating the highlight is still open; the first tap only
            // closes it.
            compose.until { !vm.uiState.value.showSelectionMenu }
            page().performTouchInput { click(small) }
            compose.until { vm.uiState.value.selectedHighlightClientUuid == uuid }
            // A long press on the now selected highlight opens the menu that offers 删除划线.
            select(small)
            compose.until { shows("删除划线") }
            tap(hasText("删除划线"))
            compose.until { serverHighlight(uuid).deletedAt != null }
            // Room keeps the row and marks it with deletedAt, while the view model's list drops
            // it.
            assertNotNull(roomHighlights().single { h -> h.clientUuid == uuid }.deletedAt)
            compose.until { vm.getCurrentHighlightsForChapter().value.none { h -> h.clientUuid == uuid } }
        }
    }

    private fun type(text: String) {
        // Clears before typing because text input appends. onNode also fails if more than one
        // editable field is present.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(text)
    }

    /** 笔记 on a sentence: a banned word brings the violation dialog, a clean note is saved for the cloud book, listed and liked. */
    @Test fun aNoteOnASentenceIsCheckedSavedListedAndLiked() = launch {
        val me = server.uid("13800000000")
        openBook()
        select(small)
        tap(hasText("笔记"))
        waitText("还没有笔记")
        // The stub server rejects this text, which brings up the violation dialog; the next check
        // confirms that nothing was stored.
        type("a forbiddenword here")
        compose.onNode(hasContentDescription("发送")).performClick()
        waitText("内容检测不通过")
        assertTrue(server.state { st.sComments.isEmpty() })
        // 修改 returns to the editor; type() clears the field again anyway.
        compose.onNodeWithText("修改").performClick()
        type("Bell's shop sounds cosy.")
        compose.onNode(hasContentDescription("发送")).performClick()
        compose.until { server.state { st.sComments.size } == 1 }
        // note is the object the stub holds, so reading note.likes later reflects changes the
        // server makes.
        val note = server.state { st.sComments.values.single() }
        assertEquals(3L, note.bookId)
        assertEquals(firstSentence, note.sentenceText)
        waitText("Bell's shop sounds cosy.")
        tap(hasText("点赞"))
        compose.until { server.state { me in note.likes } }
        waitText("赞 1")
        // After a like, the same button is labelled 取消赞.
        tap(hasText("取消赞"))
        compose.until { server.state { note.likes.isEmpty() } }
        waitText("赞 0")
    }

    /** 笔记详情 of another reader's note: like, reply, the author's page, block and report. */
    @Test fun noteDetailLikesRepliesOpensTheAuthorBlocksAndReports() {
        logInAsDemoUser(server)
        val me = server.uid("13800000000")
        val lin = server.server.createUser("13900000021", "Reader1234", "小林书友")
        // The note is put straight into the stub's state under a fresh id, written by the second
        // user so that block and report are offered.
        val note = server.state { SComment(nextId(), lin, 3, 0, 1, firstSentence, "A fine first line.").also { st.sComments[it.id] = it } }
        ActivityScenario.launch(MainActivity::class.java).use {
            scenario = it
            openBook()
            select(small)
            tap(hasText("笔记"))
            tap(hasText("A fine first line."))
            tap(hasText("点赞 0"))
            compose.until { server.state { me in note.likes } }
            waitText("已赞 1")
            type("Agreed, it sets the scene.")
            // The extra click-action matcher narrows 发送 to one node on the detail page.
            compose.onNode(hasContentDescription("发送") and hasClickAction()).performClick()
            compose.until { server.state { st.sReplies.values.any { r -> r.commentId == note.id && r.userId == me } } }
            waitText("Agreed, it sets the scene.")
            tap(hasContentDescription("更多"))
            tap(hasText("屏蔽"))
            waitText("已屏蔽该笔记")
            // The block is recorded on the server as a topic block on this note under the
            // "note_summary" topic.
            assertTrue(server.state { topicBlocked(me, "note_summary", note.id) })
            tap(hasText("确定"))
            tap(hasContentDescription("更多"))
            tap(hasText("举报"))
            compose.waitUntil(10_000) { shows("请选择举报类型") }
            // The system back press closes the report-type picker and returns to the detail page.
            scenario.onActivity { a -> a.onBackPressedDispatcher.onBackPressed() }
            waitText("笔记详情")
            // Tapping the author's name leaves the detail page for the author's page.
            tap(hasText("小林书友"))
            compose.waitUntil(10_000) { !shows("笔记详情") && shows("小林书友") }
        }
    }

    /** 笔记详情 of one's own note: 删除 removes it on the server (which answers with no data) and goes back. */
    @Test fun ownNoteIsDeletedFromItsDetail() {
        logInAsDemoUser(server)
        val me = server.uid("13800000000")
        // The note belongs to the demo user, so 删除 is offered in the 更多 menu.
        val note = server.state { SComment(nextId(), me, 3, 0, 1, firstSentence, "Delete me later.").also { st.sComments[it.id] = it } }
        ActivityScenario.launch(MainActivity::class.java).use {
            scenario = it
            openBook()
            select(small)
            tap(hasText("笔记"))
            tap(hasText("Delete me later."))
            waitText("笔记详情")
            tap(hasContentDescription("更多"))
            tap(hasText("删除"))
            // The server removes the note from its map entirely.
            compose.until { server.state { note.id !in st.sComments } }
            compose.until { !shows("笔记详情") }
        }
    }

    /** 我的 → 笔记摘录 lists the user's notes with their book. */
    @Test fun myNotesListsTheUsersNotesWithTheirBook() {
        logInAsDemoUser(server)
        val me = server.uid("13800000000")
        server.state { SComment(nextId(), me, 3, 0, 1, firstSentence, "Remember the cat.").also { st.sComments[it.id] = it } }
        ActivityScenario.launch(MainActivity::class.java).use {
            scenario = it
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("用户") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("用户") and hasClickAction()).performClick()
            compose.onNodeWithText("笔记摘录").performScrollTo().performClick()
            waitText("Remember the cat.")
            // The sentence is shown inside curly quotation marks.
            assertTrue(compose.exists("“$firstSentence”"))
            // The book title, like count and reply count share one line of text.
            assertTrue(compose.exists("《钟表匠的猫》 · 赞 0 · 回复 0"))
        }
    }
}

/**
 * Gives the text of a primitive JSON field and null when the field is missing. jsonPrimitive
 * throws if the element is an object or an array.
 */
private fun JsonElement?.str() = this?.jsonPrimitive?.content
