/*
 * Drives the library screens of MainActivity under Robolectric against the HTTP server from
 * ServerRule, and checks what the Compose tree shows, which requests arrived, and what DataStore
 * and Room hold afterwards. Most tests log in with logInAsDemoUser, launch the activity with
 * ActivityScenario, and step through the UI with the private ComposeTestRule helpers at the end.
 * Those helpers act only on nodes that pass assertIsDisplayed, because other tabs stay composed
 * behind the visible one. Each wait goes through waitOr, which idles the main looper on every poll
 * so debounces and delays advance, and which prints the semantics tree and the request log on a
 * timeout. The rules tests at the end build view models and repositories from Graph directly and
 * poll them with awaitValue.
 */
package com.norbelix.reader.library

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.printToString
import androidx.test.espresso.Espresso
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.state
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.AppDatabase
import com.norbelix.reader.data.model.CreatePostRequest
import com.norbelix.reader.data.model.UpdateReadingProgressRequest
import com.norbelix.reader.data.repository.BookRepository
import com.norbelix.reader.ui.screens.bookdetail.BookDetailViewModel
import com.norbelix.reader.ui.screens.library.BookSearchUiState
import com.norbelix.reader.ui.screens.library.BookSearchViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowLooper
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.ui.MainActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Library tab, search, book detail, book reviews, my reviews and reading stats, driven from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * RuleChain makes the server the outer rule, so it starts before the compose rule and stops
     * after it. createEmptyComposeRule opens no activity, so each test launches MainActivity
     * itself.
     */
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * These are getters, so each use calls Graph.get again instead of keeping a value from
     * construction time.
     */
    private val prefs: PreferencesDataStore get() = Graph.get("preferencesDataStoreProvider")
    private val userApi: UserApi get() = Graph.get("provideUserApiProvider")
    private val db: AppDatabase get() = Graph.get("provideAppDatabaseProvider")
    /**
     * The `!!` fails the test if the server has no user registered under this phone number.
     */
    private val me: Long get() = server.server.userIdOf("13800000000")!!

    /** Every request the server got so far in this test, as "METHOD /path". */
    private fun requests(): List<String> {
        // takeRequest is given a zero timeout, so the sequence ends at the first null, once the
        // queue is empty. Each request is taken off the queue once and appended to seen, so the
        // returned copy is the whole log so far. Only the encoded path is kept, without the query,
        // so one entry such as "GET /posts/book/3" stands for every page of that path.
        generateSequence { server.server.mws.takeRequest(0, TimeUnit.MILLISECONDS) }
            .forEach { seen += "${it.method} ${it.requestUrl!!.encodedPath}" }
        return seen.toList()
    }
    /**
     * JUnit creates a new test instance for each test, so the log starts empty in every test. A
     * size taken from requests() can then serve as a cursor for drop(before).
     */
    private val seen = ArrayList<String>()

    /**
     * Posts through the app's own UserApi as the demo user and blocks until the reply arrives. The
     * `!!` fails the test if the reply carries no data.
     */
    private fun demoPost(text: String, bookId: Long) = runBlocking { userApi.createPost(CreatePostRequest(me, text, bookId)).data!! }

    // ---------------------------------------------------------------- jobs

    @Test fun libraryFeedShowsTheSectionsAndItsEntriesOpenMessagesSearchAndTheLexileTest() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waits for the first feed section before any scrolling, because feed() only waits for
            // some vertical list to exist.
            compose.waitFor("根据蓝思分级推荐")
            // Trending comes from /api/books2/popular.
            compose.feed().performScrollToNode(hasText("热门精选"))
            compose.waitFor("钟表匠的猫")
            // In the server's order: the most viewed book (钟表匠的猫, 1320 views) is Top 1, not the lowest id.
            compose.waitOr { compose.shown(hasText("Top 1") and hasContentDescription("钟表匠的猫")) }
            compose.feed().performScrollToNode(hasText("新上架"))
            compose.waitFor("New arrivals")
            // This is checked only after the section's entries are shown, so the request must
            // already be in the server queue.
            assertTrue(requests().contains("GET /api/books2/popular"))

            compose.clickShown(hasContentDescription("消息") and hasClickAction())
            // The opened page is recognised by the same text on a node without a click action, so
            // the button found on the previous line does not satisfy the wait.
            compose.waitUntil(10_000) { compose.shown(hasText("消息") and !hasClickAction()) }
            compose.back()
            compose.clickShown(hasText("搜索书名、作者"))
            // The search page is recognised by its longer placeholder, which the entry box on the
            // feed does not carry.
            compose.waitFor("搜索书名、作者、出版社")
            compose.back()
            compose.feed().performScrollToNode(hasText("BR - 300L"))
            compose.clickShown(hasText("BR - 300L"))
            compose.waitFor("开始测试")
        }
    }

    @Test fun browseByPopularDifficultyAndCategoryKeepsTheChoiceSyncsAndOpensABook() {
        logInAsDemoUser(server)
        // The change is made before launch, so the first popular-list request already returns the
        // new ranking.
        server.state { st.books[4]!!.viewCount = 700 }  // 城市漫步 now ranks above 种子与四季 (610 views)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.clickShown(hasText("分类") and hasClickAction())
            compose.waitFor("共 5 本")
            compose.clickShown(hasText("热门") and hasClickAction())
            compose.waitFor("共 5 本")
            compose.clickShown(hasText("中级 B1") and hasClickAction())
            // The count text drops from 5 to 2 only once the difficulty filter is applied on top
            // of the popular sort.
            compose.waitFor("共 2 本")
            assertTrue(compose.exists("城市漫步") && compose.exists("种子与四季"))
            // In the grid, an earlier item in the same row sits further left, so the smaller left
            // edge marks the earlier position.
            assertTrue("the server's order, not the id order", compose.leftOf("城市漫步") < compose.leftOf("种子与四季"))
            runBlocking {
                // The tab and difficulty choices are expected in DataStore while the screen is
                // still open, not only after the activity closes.
                assertEquals(1, prefs.getLibraryTabIndexSync())
                assertEquals("intermediate", prefs.getLibraryDifficultySync())
            }
            compose.clickShown(hasContentDescription("清除热门"))
            compose.clickShown(hasContentDescription("清除中级"))
            compose.clickShown(hasText("小说") and hasClickAction())
            compose.waitFor("共 2 本")
            // Clearing the difficulty chip leaves an empty string stored, not a missing value.
            runBlocking { assertEquals("", prefs.getLibraryDifficultySync()) }

            // The start-up catalogue sync has ended (a tap during a running sync is dropped).
            compose.waitOr(::requests) { runBlocking { prefs.getLibraryDifficultyBackfillVersionSync() } == 1 }
            // The request count is taken just before the tap, so only the sync that the tap starts
            // can satisfy the next wait.
            val before = requests().size
            compose.clickShown(hasText("同步") and hasClickAction())
            compose.waitOr(::requests) { "POST /api/books2/sync" in requests().drop(before) }

            // The cover is the card's clickable part.
            compose.clickShown(hasText("守灯") and hasClickAction())
            // Reaching the detail title proves that the tap on the cover navigated.
            compose.waitFor("书籍详情")
        }
    }

    @Test fun aLoggedInStartSyncsTheCatalogueIntoRoomOnceInFullThenIncrementally() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            // A backfill version of 1 means the first full catalogue sync has finished.
            compose.waitOr(::requests) { runBlocking { prefs.getLibraryDifficultyBackfillVersionSync() } == 1 }
            assertTrue(requests().contains("GET /api/books2"))
            assertEquals(5, runBlocking { db.libraryBookDao().getCount() })
            // Book 5's difficulty is checked to show that the full sync stores each book's level
            // in Room, not only the row count.
            assertEquals("upper_intermediate", runBlocking { db.libraryBookDao().getBook(5)!!.difficultyLevel })
        }
        // The next start finds the backfill done and asks only for the changes.
        val before = requests().size
        // DataStore and Room keep their contents across the two launches in one test, so this
        // start sees the finished backfill.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitOr(::requests) { "POST /api/books2/sync" in requests().drop(before) }
            // drop(before) confines the check to the second start, so the earlier full GET does
            // not count.
            assertTrue("GET /api/books2" !in requests().drop(before))
        }
    }

    @Test fun searchFindsBooksByPrefixKeepsHistoryAndDeletesIt() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The rules test below waits for the same five books before searching, so this waits
            // until the catalogue sync has filled Room.
            compose.waitUntil(15_000) { runBlocking { db.libraryBookDao().getCount() } == 5 }
            compose.clickShown(hasText("搜索书名、作者"))
            val field = hasSetTextAction() and hasText("搜索书名、作者、出版社")
            // Typing a partial word checks prefix matching; the expected author and publisher line
            // belongs to the matching book.
            compose.onNode(field).performTextReplacement("lant")
            compose.waitFor("E. Marlow · Norbelix Press")
            // The IME action submits "lant", which puts it in the history.
            compose.onNode(hasSetTextAction()).performImeAction()
            compose.onNode(hasSetTextAction()).performTextReplacement("the clock")
            compose.clickShown(hasText("P. Lindqvist · Little Owl Books"))
            compose.waitFor("书籍详情")
            compose.back()
            compose.clickShown(hasContentDescription("清除"))
            compose.waitOr(::requests) { compose.shown(hasText("搜索历史")) }
            // The history is ordered newest first.
            assertEquals(listOf("the clock", "lant"), runBlocking { db.searchHistoryDao().getRecent().first().map { it.query } })
            // clickShown deletes through the first displayed delete button, and the next wait
            // expects only "lant" to remain, so that button belongs to the newest entry.
            compose.clickShown(hasContentDescription("删除") and hasClickAction())
            compose.waitUntil(5_000) { runBlocking { db.searchHistoryDao().getRecent().first().map { it.query } } == listOf("lant") }
            // onNode needs exactly one match, so only one clear-all control may exist at this
            // point.
            compose.onNode(hasText("清空") and hasClickAction()).performClick()
            compose.waitUntil(5_000) { runBlocking { db.searchHistoryDao().getRecent().first().isEmpty() } }
            // The history header leaves the screen once the history is empty.
            compose.waitUntil(5_000) { !compose.exists("搜索历史") }
        }
    }

    @Test fun bookDetailShowsTheBookStatisticsAndReviewsAddsItToTheShelfAndOpensItsRoutes() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("守灯人")
            compose.clickShown(hasText("守灯人"))
            compose.waitFor("书籍详情")
            // The detail page shows a review text from the server's data, not one posted by this
            // test.
            compose.waitFor("The Lantern Keeper is a calm story. I read one chapter every night before sleep.")
            compose.onNode(hasText("阅读人数")).assertIsDisplayed()
            // Opening the detail page must raise book 1's view count on the server to 941.
            compose.waitUntil(5_000) { server.server.st.books[1]!!.viewCount == 941L }
            compose.clickShown(hasText("初级") and hasClickAction())
            compose.waitFor("CEFR 等级：A2")
            // The system back press closes what the difficulty badge opened, with no on-screen
            // control.
            Espresso.pressBack()
            compose.waitUntil(5_000) { !compose.exists("CEFR 等级：A2") }

            compose.clickShown(hasText("加入书架") and hasClickAction())
            compose.waitFor("已在书架")
            // The shelf is checked through the API, so the server holds the book and not just the
            // button label.
            assertTrue(runBlocking { userApi.getUserShelf(me.toString()).data!! }.any { it.bookId == 1L })

            compose.clickShown(hasText("写书评") and hasClickAction())
            compose.waitFor("分享你的阅读感想...")
            compose.back()
            compose.clickShown(hasText("全部书评") and hasClickAction())
            // The reviews page is recognised by its title, which is the same text without a click
            // action.
            compose.waitUntil(10_000) { compose.shown(hasText("全部书评") and !hasClickAction()) }
            compose.back()
            compose.clickShown(hasText("开始阅读") and hasClickAction())
            compose.waitUntil(10_000) { !compose.shown(hasText("书籍详情")) }
        }
    }

    @Test fun bookReviewsPageByCursorAndRefresh() {
        logInAsDemoUser(server)
        (1..25).forEach { demoPost("Cat review number $it.", 3) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("钟表匠的猫")
            compose.clickShown(hasText("钟表匠的猫"))
            compose.clickShown(hasText("全部书评") and hasClickAction())
            compose.waitFor("Cat review number 25.")
            val list = compose.feed()
            // The seed's own review of this book is the oldest, on the second page.
            compose.waitOr(::requests) { runCatching { list.performScrollToNode(hasText("A cat who fixes clocks! The second chapter made me smile.")) }.isSuccess }
            list.performScrollToNode(hasText("Cat review number 1."))
            val pages = requests().filter { it == "GET /posts/book/3" }
            // Each page request has the same path, so at least two entries show that a cursor page
            // followed the first page.
            assertTrue("first page and the next: $pages", pages.size >= 2)

            // This post is made after the list has loaded, so only a refresh can show it.
            demoPost("A late review.", 3)
            // The list is scrolled back to the top so a downward swipe triggers pull to refresh.
            list.performScrollToIndex(0)
            // Pull to refresh (pulled again if a pull did not get past the threshold).
            var pulls = 0
            compose.waitOr(::requests) {
                // `false.also` returns false after running the swipe. `pulls++ % 50 == 0` pulls on
                // the first poll and then on every fiftieth poll, which leaves a running refresh
                // time to finish between pulls.
                compose.exists("A late review.") || false.also {
                    if (pulls++ % 50 == 0) runCatching { compose.feed().performTouchInput { swipeDown(startY = top + 10f, endY = bottom - 10f, durationMillis = 600) } }
                }
            }
        }
    }

    @Test fun myReviewsListsOwnReviewsAndTheCardMenuReportsAndDeletes() {
        logInAsDemoUser(server)
        val kept = demoPost("My note on the lantern.", 1)
        val gone = demoPost("My note on the seeds.", 2)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The user tab is waited for by listing all matches, because onNode would fail while
            // none exist.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("用户") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("用户") and hasClickAction()).performClick()
            compose.onNodeWithText("我的书评").performScrollTo().performClick()
            compose.waitFor("My note on the seeds.")
            compose.waitFor("My note on the lantern.")
            // clickShown opens the first displayed card menu; the report request must reach the
            // server before the next menu is opened.
            compose.clickShown(hasContentDescription("更多") and hasClickAction())
            compose.onNode(hasText("举报") and hasClickAction()).performClick()
            compose.waitOr(::requests) { "POST /api/report" in requests() }
            compose.clickShown(hasContentDescription("更多") and hasClickAction())
            compose.onNode(hasText("删除") and hasClickAction()).performClick()
            compose.onNode(hasText("确定删除") and hasClickAction()).performClick()
            // The delete goes through the first card's menu, and the wait expects the seeds note
            // to vanish, so the later post is listed first.
            compose.waitOr(::requests) { !compose.exists("My note on the seeds.") }
            // The server state shows that only the chosen post was removed.
            assertTrue(gone.id !in server.server.st.posts && kept.id in server.server.st.posts)
        }
    }

    @Test fun readingStatsShowTotalsStreakRankAndAchievements() {
        logInAsDemoUser(server)
        // 90 * 60 = 5400 is the reading time, which the stats page must show as "1小时30分".
        runBlocking { userApi.updateReadingProgress(UpdateReadingProgressRequest(me, 1, "cfi", 0.5f, 90 * 60)) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("用户") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("用户") and hasClickAction()).performClick()
            // The stats page is reached from the "粉丝" entry on the profile.
            compose.clickShown(hasText("粉丝"))
            compose.waitFor("阅读统计")
            compose.waitFor("1小时30分")
            compose.onNode(hasText("连续阅读")).assertIsDisplayed()
            assertTrue(compose.exists("1天") && compose.exists("第1名"))
            // The scroll brings the achievement into view; "已解锁" must then exist.
            compose.onNodeWithText("累计阅读 60 分钟").performScrollTo()
            assertTrue(compose.exists("已解锁"))
        }
    }

    // ---------------------------------------------------------------- rules

    /** Raw user text goes into an FTS MATCH: no input may break the query; results rank by field and title length. */
    @Test fun rawSearchTextNeverBreaksTheFtsQueryAndResultsRankTitleMatchesFirst() {
        // The catalogue is synced straight through the repository, without launching the UI.
        val books: BookRepository = Graph.get("provideBookRepositoryProvider")
        books.syncBooksFromNetworkIfNeeded()
        awaitValue { runBlocking { db.libraryBookDao().getCount() }.takeIf { it == 5 } }
        val vm = BookSearchViewModel(books, Graph.get("provideSearchHistoryRepositoryProvider"))
        // A collector on the main dispatcher keeps uiState collected while the test reads .value.
        // It is cancelled in the finally block.
        val collecting = CoroutineScope(Dispatchers.Main).launch { vm.uiState.collect {} }
        // The wait accepts only a Results or Empty state for this exact query, so the state left
        // by the previous query cannot pass.
        fun search(q: String): BookSearchUiState {
            vm.onQueryChanged(q)
            return awaitValue {
                vm.uiState.value.takeIf { (it is BookSearchUiState.Results && it.query == q) || (it is BookSearchUiState.Empty && it.query == q) }
            }
        }
        try {
            // Each string carries query syntax such as quotes, a star, parentheses, an operator
            // word or a colon. The loop passes if every search reaches Results or Empty within
            // awaitValue's 10 seconds instead of failing.
            for (raw in listOf("\"lant", "lant*", "(lant", "lant AND", "NEAR lant", "-lant", "lant:", "\"", "*", "'", "lant OR )")) {
                search(raw)
            }
            val ranked = search("the") as BookSearchUiState.Results
            // All three titles match "the", and the expected order is the ranking the test's doc
            // comment describes.
            assertEquals(listOf("守灯人", "钟表匠的猫", "城市漫步"), ranked.results.map { it.book.displayTitle })
            // "little owl" is matched across words, not only as a prefix of one field.
            assertEquals(listOf("钟表匠的猫"), (search("little owl") as BookSearchUiState.Results).results.map { it.book.displayTitle })
            // A Chinese title prefix is found as well.
            assertEquals(listOf("守灯人"), (search("守灯") as BookSearchUiState.Results).results.map { it.book.displayTitle })
        } finally {
            collecting.cancel()
        }
    }

    /** The grid tab and the difficulty stored in DataStore come back on a new start; only a stored 1 means the grid. */
    @Test fun aNewStartRestoresTheStoredGridTabAndDifficulty() {
        logInAsDemoUser(server)
        // The preferences are written before launch, so the first composition must read them back.
        runBlocking { prefs.setLibraryTabIndex(1); prefs.setLibraryDifficulty("beginner") }
        ActivityScenario.launch(MainActivity::class.java).use {
            // The grid with the beginner filter lists one book.
            compose.waitFor("共 1 本")
            compose.waitFor("钟表匠的猫")
            compose.onNode(hasContentDescription("清除入门")).assertIsDisplayed()
        }
        // Index 2 is not the grid index 1, so the feed must show instead, with the difficulty
        // cleared.
        runBlocking { prefs.setLibraryTabIndex(2); prefs.clearLibraryDifficulty() }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("根据蓝思分级推荐")
            // The grid's count text must not be on screen.
            assertTrue(!compose.shown(hasText("共 5 本")))
        }
    }

    /** Adding to the shelf ends its loading state without a stored user and when the server refuses. */
    @Test fun addingToTheShelfEndsItsLoadingWithoutAUserAndOnARefusal() {
        logInAsDemoUser(server)
        // The view model is built by hand from Graph, so no screen is involved.
        val withoutUser = BookDetailViewModel(Graph.get("provideBookApiProvider"), userApi, prefs)
        withoutUser.loadBook("1")
        awaitValue { withoutUser.uiState.value.book }
        // User data is cleared only after the book has loaded, so addToShelf runs with no stored
        // user.
        runBlocking { prefs.clearUserData() }
        withoutUser.addToShelf()
        // awaitValue returns once the loading flag is false, so the test fails if it stays set.
        awaitValue { withoutUser.uiState.value.takeIf { !it.isAddingToShelf } }
        assertFalse(withoutUser.uiState.value.isOnShelf)

        logInAsDemoUser(server)
        val refused = BookDetailViewModel(Graph.get("provideBookApiProvider"), userApi, prefs)
        // The book is expected to be missing on the server, which sets an error.
        refused.loadBook("99")
        awaitValue { refused.uiState.value.error }
        refused.addToShelf()
        // After addToShelf, the loading flag must end and the missing-book error must still be
        // shown.
        val state = awaitValue { refused.uiState.value.takeIf { !it.isAddingToShelf && it.error == "书籍不存在" } }
        assertFalse(state.isOnShelf || state.addToShelfSuccess)
    }
}

// ---------------------------------------------------------------- helpers

private fun ComposeTestRule.exists(text: String) = shown(hasText(text))

/** True when a node matching [m] is on screen (the other tabs stay composed behind a route). */
private fun ComposeTestRule.shown(m: SemanticsMatcher): Boolean {
    val nodes = onAllNodes(m)
    // Checks every match and is true if any one passes assertIsDisplayed. A node that is composed
    // but not displayed does not count.
    return (0 until nodes.fetchSemanticsNodes().size).any { runCatching { nodes[it].assertIsDisplayed() }.isSuccess }
}

/** Waits for [cond]; on a timeout prints what the screen and the server saw. */
private fun ComposeTestRule.waitOr(requests: () -> List<String> = { emptyList() }, timeoutMs: Long = 15_000, cond: () -> Boolean) {
    // The caller passes the request log only where printing it helps; the default prints nothing.
    try {
        // Time runs on (debounce, delays) even while nothing on screen animates.
        waitUntil(timeoutMs) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); cond() }
    } catch (e: ComposeTimeoutException) {
        // runCatching prints "?" if the tree cannot be printed, so the timeout exception is still
        // rethrown.
        println("---- screen\n" + runCatching { onAllNodes(isRoot()).printToString(Int.MAX_VALUE) }.getOrDefault("?"))
        println("---- requests\n" + requests().joinToString("\n"))
        throw e
    }
}

/**
 * Succeeds only when a displayed node has this text.
 */
private fun ComposeTestRule.waitFor(text: String) = waitOr { shown(hasText(text)) }

private fun ComposeTestRule.clickShown(m: SemanticsMatcher) {
    // Waits first, then looks the nodes up again. first throws if no displayed match remains by
    // then.
    waitOr { shown(m) }
    val nodes = onAllNodes(m)
    val i = (0 until nodes.fetchSemanticsNodes().size).first { runCatching { nodes[it].assertIsDisplayed() }.isSuccess }
    nodes[i].performClick()
}

/** The left edge of the on-screen node with [text]. */
private fun ComposeTestRule.leftOf(text: String): Float {
    val nodes = onAllNodes(hasText(text))
    // Uses the first displayed match's bounds in the root, so a copy of the text on a hidden tab
    // is skipped.
    return nodes[(0 until nodes.fetchSemanticsNodes().size).first { runCatching { nodes[it].assertIsDisplayed() }.isSuccess }].fetchSemanticsNode().boundsInRoot.left
}

/**
 * The top bar's back arrow is identified by its content description and click action.
 */
private fun ComposeTestRule.back() = clickShown(hasContentDescription("返回") and hasClickAction())

/** Runs the main looper until [read] gives a value. */
private fun <T> awaitValue(timeoutMs: Long = 10_000, read: () -> T?): T {
    // The deadline is wall-clock time. Each round runs 50 ms of main-looper work, then sleeps 10
    // ms so other threads can move on.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        // Returns the first non-null value, so callers map their condition to null until it holds.
        read()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("condition not met in $timeoutMs ms")
}

/** The vertical lazy list on screen (the library feed, a review list). */
private fun ComposeTestRule.feed(): SemanticsNodeInteraction {
    // Requiring a vertical axis range leaves out horizontal rows, which also offer scroll-to-node.
    val m = hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
    waitOr { shown(m) }
    val nodes = onAllNodes(m)
    return nodes[(0 until nodes.fetchSemanticsNodes().size).first { runCatching { nodes[it].assertIsDisplayed() }.isSuccess }]
}
