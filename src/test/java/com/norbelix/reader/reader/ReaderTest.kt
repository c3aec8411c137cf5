/*
 * Robolectric tests of the reader, opened through MainActivity. They read the activity's
 * ReaderViewModel through ActivityScenario, stored state from Room via Graph's AppDatabase, and
 * the server's progress through UserApi. launch puts the running scenario in a lateinit field that
 * vm, key, drawFrame and activityBack use, so those helpers work only inside a launch block. Most
 * tests save a large font first so chapters span several pages, then openLanternKeeper waits for
 * laid-out pages. The PDF test imports a generated PDF and draws frames so page images are
 * fetched. It then zooms and turns a word from the stored text layer into screen coordinates to
 * tap it.
 */
package com.norbelix.reader.reader

import android.net.Uri
import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.AppDatabase
import com.norbelix.reader.data.local.entity.ReadingProgressEntity
import com.norbelix.reader.data.model.UpdateReadingProgressRequest
import com.norbelix.reader.data.repository.PdfImportService
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.state
import com.norbelix.reader.until
import com.norbelix.reader.ui.MainActivity
import com.norbelix.reader.ui.screens.reader.ReaderViewModel
import com.norbelix.reader.ui.screens.reader.render.PageItem
import com.norbelix.reader.ui.screens.reader.render.pdf.PdfTextLayerCodec
import com.norbelix.reader.ui.theme.ReaderTheme
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The reader, driven from MainActivity against the stand-in server: "The Lantern Keeper" (守灯人,
 * catalogue book 1, three chapters) opened from the library.
 */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * Getters go back to Graph on every use, so they always reach the instances of the running
     * app.
     */
    private val prefs: PreferencesDataStore get() = Graph.get("preferencesDataStoreProvider")
    private val userApi: UserApi get() = Graph.get("provideUserApiProvider")
    private val db: AppDatabase get() = Graph.get("provideAppDatabaseProvider")
    /**
     * Blocks on each read; the !! fails when no user is stored.
     */
    private val userId: String get() = runBlocking { prefs.getUserIdSync()!! }

    /**
     * Set by launch and valid only while its block runs.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * onActivity runs the lambda on the main thread before returning; the result is null when the
     * activity holds no reader view model, as after leaving the reader.
     */
    private fun vm(): ReaderViewModel? {
        var v: ReaderViewModel? = null
        scenario.onActivity { v = it.readerViewModel }
        return v
    }

    private fun ComposeTestRule.waitFor(what: () -> Boolean) = until(condition = what)
    private fun ComposeTestRule.waitForText(text: String) = waitFor { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun ComposeTestRule.tapText(text: String) = onNode(hasText(text) and hasClickAction()).performClick()

    /** The text of the page the reader shows. */
    private fun pageText(): String {
        val v = vm()!!
        val page = v.pages.value.getOrNull(v.currentPage.value) ?: return ""
        return page.items.filterIsInstance<PageItem.ParagraphSlice>()
            .joinToString("\n") { it.layoutResult.layoutInput.text.subSequence(it.startIndex, it.endIndex) }
    }

    /** Library → 守灯人 → 开始阅读, until the reader shows a laid-out page. */
    private fun openLanternKeeper() {
        compose.waitFor { compose.onAllNodes(hasContentDescription("守灯人") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // Several nodes can carry the book's description, so the first clickable one is used.
        compose.onAllNodes(hasContentDescription("守灯人") and hasClickAction())[0].performClick()
        compose.waitFor { compose.onAllNodes(hasText("开始阅读") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.tapText("开始阅读")
        // Done once the view model has at least one laid-out page; waitForIdle then lets the
        // screen settle.
        compose.waitFor { vm()?.pages?.value?.isNotEmpty() == true }
        compose.waitForIdle()
    }

    /** A tap beside the text (in the left margin) toggles the bars. */
    private fun tapMargin() = compose.onRoot().performTouchInput { click(Offset(3f, centerY)) }

    private fun showBars() {
        // A tap while the bars are showing would hide them, so it is skipped.
        if (vm()!!.uiState.value.showControls) return
        tapMargin()
        compose.waitForText("目录")
    }

    /** A large font gives each chapter several pages. */
    private fun largeFont() = runBlocking { prefs.saveFontSize(40) }

    /**
     * use closes the scenario when the block ends, which destroys the activity.
     */
    private fun launch(block: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { scenario = it; block() }

    /**
     * Book 1's progress as the server holds it; data!! fails the test if there is none.
     */
    private fun serverProgress() = runBlocking { userApi.getReadingProgress(userId, 1L).data!! }

    @Test fun opensTheBookAtTheServersNewerPosition() {
        logInAsDemoUser(server)
        // Read elsewhere: chapter 2, page 1, newer than anything on this device.
        runBlocking {
            // The position string is "<chapter>:<page>" (see the check of currentCfi below), so
            // "2:0" is the third chapter's first page; the current time makes it newer than the
            // device's state.
            userApi.updateReadingProgress(UpdateReadingProgressRequest(userId.toLong(), 1L, "2:0", 70f, 30, 2, 0, System.currentTimeMillis()))
        }
        largeFont()
        launch {
            openLanternKeeper()
            compose.waitFor { vm()!!.uiState.value.currentChapterIndex == 2 }
            // The top bar takes its title from the current chapter.
            assertEquals(vm()!!.chapters.value[2].title, vm()!!.uiState.value.topBarTitle)
            compose.waitFor { pageText().startsWith("Chapter 3") }
        }
    }

    @Test fun pagesHorizontallyTapTogglesTheBarsAndTheLastPageLeadsIntoTheNextChapter() {
        logInAsDemoUser(server)
        largeFont()
        launch {
            openLanternKeeper()
            val first = pageText()
            assertTrue(first.startsWith("Chapter 1: The Island"))
            // With pageCount pages, pageCount-1 swipes reach the last page and one more leads into
            // the next chapter; for 4 pages, the fourth swipe opens chapter index 1.
            val pageCount = vm()!!.pages.value.size

            tapMargin()
            compose.waitForText("目录")
            compose.onNodeWithContentDescription("返回").assertExists()
            tapMargin()
            compose.waitFor { !vm()!!.uiState.value.showControls }

            // waitForIdle after each swipe lets the page change settle before the next one.
            repeat(pageCount) { compose.onRoot().performTouchInput { swipeLeft() }; compose.waitForIdle() }
            compose.waitFor { vm()!!.uiState.value.currentChapterIndex == 1 && vm()!!.pages.value.isNotEmpty() }
            compose.waitFor { pageText().startsWith("Chapter 2") }
        }
    }


    /**
     * Goes through the activity's back dispatcher, as a back press would.
     */
    private fun ComposeTestRule.activityBack() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }


    /**
     * Matches any node exposing the set-progress action, which sliders do.
     */
    private fun isSlider() = androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
    private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirst() = this[0]

    @Test fun progressAndReadingTimeAreSavedUploadedAndRestoredAfterARestart() {
        logInAsDemoUser(server)
        largeFont()
        launch {
            openLanternKeeper()
            compose.onRoot().performTouchInput { swipeLeft() }
            compose.waitFor { vm()!!.uiState.value.currentChapterIndex == 1 && vm()!!.pages.value.isNotEmpty() }
            compose.waitForIdle()
            Thread.sleep(1_100) // reading time counts whole seconds
            // Sent to the background: the process stops 700 ms after its last activity, and that stop stores the position.
            scenario.moveToState(Lifecycle.State.CREATED)
            // Runs main-looper tasks due within one second, which covers the 700 ms stop.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertEquals(1, runBlocking { db.readingProgressDao().getProgress(1L) }?.chapterIndex)
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.activityBack()
            // Back from the reader leaves the activity with no reader view model.
            compose.waitFor { vm() == null }
        }
        val row = runBlocking { db.readingProgressDao().getProgress(1L) }!!
        assertEquals(1, row.chapterIndex)
        // Chapter index 1 of three starts past the first third, so the book-wide percent must lie
        // in the middle third, 33.4 to 66.7.
        assertTrue("book-wide percent", row.progress in 33.4f..66.7f)
        // The upload is asynchronous, so the test waits until the server has chapter 1 and a
        // positive reading time.
        compose.waitUntil(10_000) { serverProgress().let { it.chapterIndex == 1 && it.readDuration > 0 } }
        val remote = serverProgress()
        // The server's position must name the chapter and the stored page, e.g. "1:0".
        assertEquals("1:${row.pageIndex}", remote.currentCfi)
        assertEquals(row.progress, remote.progress, 0.01f)

        // A second launch must reopen chapter 1 from the stored position.
        launch {
            openLanternKeeper()
            compose.waitFor { vm()!!.uiState.value.currentChapterIndex == 1 }
        }
    }


    /**
     * onKeyDown's return value reports whether the activity took the key; the key-up event
     * completes the press.
     */
    private fun key(code: Int): Boolean {
        var handled = false
        scenario.onActivity { handled = it.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code)) }
        scenario.onActivity { it.onKeyUp(code, KeyEvent(KeyEvent.ACTION_UP, code)) }
        return handled
    }

    @Test fun volumeKeysTurnPagesWhileTheSettingAllowsIt() {
        logInAsDemoUser(server)
        largeFont()
        launch {
            openLanternKeeper()
            // The key is consumed and the reader moves on, as a swipe does in the other tests.
            assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN))
            compose.waitFor { vm()!!.uiState.value.currentChapterIndex == 1 && vm()!!.pages.value.isNotEmpty() }
            compose.waitForIdle()

            showBars()
            compose.onAllNodesWithContentDescription("设置")[0].performClick()
            compose.onNodeWithContentDescription("音量键翻页").performClick()
            compose.waitFor { !vm()!!.uiState.value.volumeKeyEnabled }
            compose.waitForIdle()
            // With the setting off the key is not consumed, and the chapter stays where it was.
            assertFalse(key(KeyEvent.KEYCODE_VOLUME_DOWN))
            compose.waitForIdle()
            assertEquals(1, vm()!!.uiState.value.currentChapterIndex)
        }
    }

    @Test fun tocSheetChapterButtonsSliderAndTopBarTakeTheReaderWhereAsked() {
        logInAsDemoUser(server)
        launch {
            openLanternKeeper()
            showBars()
            compose.tapText("目录")
            compose.waitForText("Chapter 3: The Keeper")
            compose.tapText("Chapter 3: The Keeper")
            compose.waitFor { vm()!!.uiState.value.currentChapterIndex == 2 && pageText().startsWith("Chapter 3") }

            showBars()
            compose.tapText("上一章")
            compose.waitFor { vm()!!.uiState.value.currentChapterIndex == 1 && pageText().startsWith("Chapter 2") }
            compose.tapText("下一章")
            compose.waitFor { vm()!!.uiState.value.currentChapterIndex == 2 }
            // Setting the first slider's progress to 0 jumps back to the first chapter.
            compose.onAllNodes(isSlider()).onFirst().performSemanticsAction(SemanticsActions.SetProgress) { it(0f) }
            compose.waitFor { vm()!!.uiState.value.currentChapterIndex == 0 && pageText().startsWith("Chapter 1") }

            // The title in the top bar opens the book's detail page.
            compose.onNode(hasText("Chapter 1: The Island") and hasClickAction()).performClick()
            compose.waitFor { compose.onAllNodes(hasText("开始阅读") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        }
    }


    /** The settings and themes sheets change the open reader and keep each choice in DataStore; 上下滚动 lays the chapters out as one list. */
    @Test fun readerSettingsAndThemeApplyAtOnceAndAreKept() {
        logInAsDemoUser(server)
        launch {
            openLanternKeeper()
            showBars()
            compose.onAllNodesWithContentDescription("主题")[0].performClick()
            compose.waitForText(ReaderTheme.Dark.displayName)
            compose.onNode(hasText(ReaderTheme.Dark.displayName)).performClick()
            compose.until { vm()!!.uiState.value.theme == ReaderTheme.Dark }
            assertEquals(ReaderTheme.Dark.id, runBlocking { prefs.getReadingThemeIdSync() })

            showBars()
            compose.onAllNodesWithContentDescription("设置")[0].performClick()
            compose.waitForText("上下滚动")
            compose.onNodeWithContentDescription("字号").performSemanticsAction(SemanticsActions.SetProgress) { it(24f) }
            // Picks whichever font is not active, so the click is a change whatever the stored
            // default is.
            val font = if (vm()!!.uiState.value.fontId == "serif") "sans" else "serif"
            listOf(if (font == "sans") "无衬线" else "衬线", "宽松", "上下滚动").forEach {
                // The click action is invoked directly, so no on-screen position is needed.
                compose.onNode(hasText(it) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
            }
            compose.until { vm()!!.uiState.value.let { u -> u.fontSize == 24 && u.fontId == font && u.lineHeight == "relaxed" && u.pageTurnMode == "vertical" } }
            compose.until { vm()!!.verticalList.value.items.isNotEmpty() }
            runBlocking {
                // All four choices must also be stored in preferences with the same values.
                assertEquals(listOf<Any>(24, font, "relaxed", "vertical"), listOf(prefs.getFontSizeSync(), prefs.getFontIdSync(), prefs.getLineHeightSync(), prefs.getPageTurnModeSync()))
            }
        }
    }

    /** A two-page PDF: one line of text on each page. */
    private fun twoPagePdf(vararg lines: String): File {
        // Same file name each call, so any earlier file is overwritten.
        val f = File(Graph.app.cacheDir, "harbour.pdf")
        // One page is added per line, so the page count follows the number of lines passed.
        PDDocument().use { d ->
            lines.forEach { line ->
                val page = PDPage().also { d.addPage(it) }
                PDPageContentStream(d, page).use { cs ->
                    cs.beginText(); cs.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 24f)
                    // PDF coordinates start at the bottom-left, so the line sits 170 pt in and 448
                    // pt up on PDFBox's default Letter page of 612 by 792 pt.
                    cs.newLineAtOffset(170f, 448f); cs.showText(line); cs.endText()
                }
            }
            d.save(f)
        }
        return f
    }

    /** Draws the window as a device's frame would (Robolectric draws nothing by itself), so images are loaded for their size. */
    private fun drawFrame() = scenario.onActivity { a ->
        val root = a.window.decorView
        root.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)))
    }

    /** Where the page image is drawn, zoom included (semantics bounds are clipped to the unzoomed page). */
    private fun pageShown(page: Int): androidx.compose.ui.geometry.Rect {
        // Layout coordinates include the zoom transform, unlike the clipped semantics bounds.
        val c = compose.onNodeWithContentDescription("PDF page $page").fetchSemanticsNode().layoutInfo.coordinates
        return androidx.compose.ui.geometry.Rect(c.localToRoot(Offset.Zero), c.localToRoot(Offset(c.size.width.toFloat(), c.size.height.toFloat())))
    }

    /** Taps the middle of [word] where the (zoomed) page image shows it, from the page's text layer in Room. */
    private fun tapWordOnPdfPage(bookId: Long, page: Int, word: String) {
        // The page's row must already exist in Room, with its text layer and width in points.
        val entity = runBlocking { db.pdfPageDao().get(bookId, page) }!!
        val layer = PdfTextLayerCodec.parse(page, entity.textLayerJson)
        // The index from the joined text is used directly in layer.chars, which assumes joinText
        // gives one character per entry.
        val start = PdfTextLayerCodec.joinText(layer.chars).indexOf(word)
        assertTrue(start >= 0)
        // For "lantern", length 7, 7/2 is 3, so the tap aims at the fourth letter, "t".
        val ch = layer.chars[start + word.length / 2]
        val shown = pageShown(page)
        // Pixels per PDF point; a 612 pt page drawn 1224 px wide gives 2.
        val scale = shown.width / entity.pageWidthPt
        // The centre of the character's box is scaled and offset from the drawn page's top-left
        // corner.
        compose.onRoot().performTouchInput { click(Offset(shown.left + (ch.x + ch.w / 2) * scale, shown.top + (ch.y + ch.h / 2) * scale)) }
    }

    /** Native graphics: the page image is only fetched once the page is drawn. The word sits left of centre, so it stays in view when zoomed. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun aPdfOnTheShelfOpensPageByPageAndLooksUpAWord() {
        logInAsDemoUser(server)
        // Coil's loader outlives the test's application; a page cached by an earlier test would not be asked for.
        coil.Coil.imageLoader(Graph.app).run { memoryCache?.clear(); diskCache?.clear() }
        val importer: PdfImportService = Graph.get("providePdfImportServiceProvider")
        val file = twoPagePdf("The harbour is quiet.", "A lantern in the window.")
        // getOrThrow fails the test if the import failed.
        val bookId = runBlocking { importer.importPdf(Uri.fromFile(file)) }.getOrThrow()
        val title = runBlocking { db.userShelfBookDao().getByBookId(bookId) }!!.title
        // True once the server holds an uploaded image object for page n of this book.
        fun pageImage(n: Int) = server.state { st.objects.keys.any { it.startsWith("pdf/$bookId/pages/$n-") } }
        fun openFromShelf(page: Int) {
            compose.waitFor { compose.onAllNodes(hasText("书架") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.tapText("书架")
            compose.waitFor { compose.onAllNodes(hasText(title) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hasText(title) and hasClickAction())[0].performClick()
            compose.waitFor { compose.onAllNodesWithContentDescription("PDF page $page").fetchSemanticsNodes().isNotEmpty() }
        }
        launch {
            openFromShelf(0)
            // Each poll draws a frame, because the page image is fetched only once the page is
            // drawn.
            compose.until { drawFrame(); pageImage(0) }

            compose.onNodeWithContentDescription("PDF page 0").performTouchInput { swipeLeft() }
            compose.until { runBlocking { db.readingProgressDao().getProgress(bookId) }?.pageIndex == 1 }
            // Page index 1 of two pages is the last one, so progress is 100.
            assertEquals(100f, runBlocking { db.readingProgressDao().getProgress(bookId) }!!.progress, 0.01f)
            compose.until { drawFrame(); pageImage(1) }

            // Pinch to zoom: the page is shown larger, and a tap still finds the word under the finger.
            val page1 = compose.onNodeWithContentDescription("PDF page 1")
            val width = pageShown(1).width
            // Each finger moves from 60 to 120 px from the centre, doubling their distance.
            page1.performTouchInput { pinch(center - Offset(60f, 0f), center - Offset(120f, 0f), center + Offset(60f, 0f), center + Offset(120f, 0f)) }
            // A width more than 1.3 times the unzoomed one shows the zoom took effect.
            compose.waitFor { pageShown(1).width > width * 1.3f }
            tapWordOnPdfPage(bookId, 1, "lantern")
            // "lantern" is only in the stand-in's dictionary, not in the app's own.
            compose.waitFor { compose.onAllNodesWithText("灯笼；提灯；灯塔顶部的灯室", substring = true).fetchSemanticsNodes().isNotEmpty() }
            // The lookup names the tapped word.
            compose.onNodeWithText("lantern").assertExists()
        }
        // After a restart the book opens on the page it was left at.
        launch {
            openFromShelf(1)
            // Reopened on page 1, so page 0 is not shown.
            compose.onNodeWithContentDescription("PDF page 0").assertDoesNotExist()
        }
    }
}
