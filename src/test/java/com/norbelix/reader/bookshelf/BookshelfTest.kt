/*
 * Drives the bookshelf through MainActivity under Robolectric against the test server. Each test
 * logs in the demo user, registers TestDocsProvider, launches the activity, and then checks the
 * screen, the local Room rows and the server's state. The test files are built on the fly: a
 * two-chapter EPUB zipped by hand, a GBK text with two chapter headings, and a one-line PDF made
 * with PDFBox. They reach the app through the provider and the shadow content resolver, as a
 * picker result or as a file sent by another app. Upload failures are staged by wrapping the
 * server's dispatcher, and the cloud backfill worker is run through WorkManager's test driver.
 */
package com.norbelix.reader.bookshelf

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.norbelix.reader.Graph
import com.norbelix.reader.ReaderApplication
import com.norbelix.reader.ServerRule
import com.norbelix.reader.state
import com.norbelix.reader.until
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.AppDatabase
import com.norbelix.reader.data.local.db.ChapterContentDao
import com.norbelix.reader.data.local.db.UserShelfBookDao
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.stubserver.addShelf
import com.norbelix.reader.ui.MainActivity
import com.norbelix.reader.ui.screens.reader.render.PageItem
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Names and types the test's files as content:// documents, as a document provider behind the file picker
 * would; their bytes are served through Robolectric's content resolver (a ParcelFileDescriptor can't be
 * closed on this JDK without opening java.io).
 */
class TestDocsProvider : ContentProvider() {
    /**
     * The map is static so that the test, which writes it, and the provider instance that
     * Robolectric creates, which reads it, share it; keys are file names, which are also each
     * URI's last path segment.
     */
    companion object {
        const val AUTHORITY = "com.norbelix.reader.test.docs"
        val files = HashMap<String, File>()
        fun uri(name: String): Uri = Uri.parse("content://$AUTHORITY/$name")
    }
    override fun onCreate() = true
    /**
     * The type comes from the file extension only: tide.epub gives application/epub+zip, while
     * notes.bin falls to null, which the unknown-format test relies on.
     */
    override fun getType(uri: Uri): String? = when (uri.lastPathSegment!!.substringAfterLast('.')) {
        "epub" -> "application/epub+zip"; "pdf" -> "application/pdf"; "txt" -> "text/plain"; else -> null
    }
    /**
     * Ignores the projection and returns one row with the display name and byte size, the two
     * openable columns a picker consumer asks for; getValue throws for a name that doc() never
     * registered.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val f = files.getValue(uri.lastPathSegment!!)
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>(f.name, f.length())) }
    }
    /**
     * Writes are not supported: insert returns null, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** The bookshelf tab, importing EPUB/TXT/PDF, opening files from other apps and the cloud archive, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class BookshelfTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    private val tmp = TemporaryFolder()
    /**
     * The chain runs tmp's setup first, then the server's, then compose's, and tears down in
     * reverse, so the temporary files exist before the app starts and outlive it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(tmp).around(server).around(compose)

    /**
     * Each getter reads from the current application's Hilt component every time it is used, never
     * at construction, so it always sees the current test's singletons.
     */
    private val prefs: PreferencesDataStore get() = Graph.get("preferencesDataStoreProvider")
    private val db: AppDatabase get() = Graph.get("provideAppDatabaseProvider")
    private val shelfDao: UserShelfBookDao get() = db.userShelfBookDao()
    private val chapterDao: ChapterContentDao get() = db.chapterContentDao()
    /**
     * The server's user id for the demo phone number; it scopes shelf rows in the DAO and shelf
     * entries on the server.
     */
    private val demoId: Long get() = server.server.userIdOf("13800000000")!!

    // ---------------------------------------------------------------- files the tests make

    private fun doc(name: String, bytes: ByteArray): Uri {
        // Both registrations are needed: the provider answers the name, size and type queries,
        // while the shadow resolver supplies the bytes when the app opens the URI. Reusing a name
        // replaces the earlier file.
        val f = File(tmp.root, name).apply { writeBytes(bytes) }
        TestDocsProvider.files[name] = f
        return TestDocsProvider.uri(name).also { uri ->
            shadowOf(Graph.app.contentResolver).registerInputStreamSupplier(uri) { f.inputStream() }
        }
    }

    private fun epubBytes(title: String): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            fun put(name: String, text: String) { z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()); z.closeEntry() }
            // The mimetype entry is written first; the container file points at OEBPS/content.opf,
            // whose spine lists c1 then c2.
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>$title</dc:title><dc:creator>A. Writer</dc:creator><dc:language>en</dc:language></metadata><manifest><item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="c2.xhtml" media-type="application/xhtml+xml"/></manifest><spine toc="ncx"><itemref idref="c1"/><itemref idref="c2"/></spine></package>""")
            // The two navPoint labels are the chapter titles that the picker test expects, in this
            // order.
            put("OEBPS/toc.ncx", """<?xml version="1.0"?><ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1"><navMap><navPoint id="p1" playOrder="1"><navLabel><text>The Shore</text></navLabel><content src="c1.xhtml"/></navPoint><navPoint id="p2" playOrder="2"><navLabel><text>The Boat</text></navLabel><content src="c2.xhtml"/></navPoint></navMap></ncx>""")
            put("OEBPS/c1.xhtml", """<html><body><p>The tide came in slowly.</p></body></html>""")
            put("OEBPS/c2.xhtml", """<html><body><p>A small boat waited.</p></body></html>""")
        }
        return out.toByteArray()
    }

    /**
     * Encoded as GBK in the tests, it should split into two chapters titled by its heading lines,
     * with "远方的山" in the second one.
     */
    private val gbkText = "第一章 起点\n春天来了，河水慢慢流过村庄。\n\n第二章 远方\n他走向远方的山。\n"

    private fun pdfBytes(line: String): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        PDDocument().use { d ->
            val page = PDPage().also { d.addPage(it) }
            PDPageContentStream(d, page).use { cs ->
                cs.beginText(); cs.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 14f)
                // The text starts 72 points from the left and 700 from the bottom of the default
                // page; the tests later look for this line in the chapter content.
                cs.newLineAtOffset(72f, 700f); cs.showText(line); cs.endText()
            }
            d.save(out)
        }
        return out.toByteArray()
    }

    /**
     * Lowercase hex, two digits per byte, so a SHA-256 gives 64 characters; it is compared with
     * contentHash both locally and on the server.
     */
    private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }

    // ---------------------------------------------------------------- UI steps

    private fun ComposeTestRule.waitForText(text: String, ms: Long = 10_000) =
        waitUntil(ms) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Waits on state outside the UI, letting the main looper run meanwhile. */
    private fun waitFor(ms: Long = 10_000, condition: () -> Boolean) = compose.until(ms, condition)

    /**
     * This private click hides the shared one in TestSupport; onNode needs exactly one matching
     * clickable node and fails when there are none or several.
     */
    private fun ComposeTestRule.click(text: String) = onNode(hasText(text) and hasClickAction()).performClick()

    private fun ComposeTestRule.openShelf() {
        // The tabs show once the start destination is read from the stores.
        waitUntil(10_000) { onAllNodes(hasText("书架") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // The tabs stay composed behind other pages, so this click and the wait below look for the
        // import button, which only the shelf page offers.
        click("书架")
        waitUntil(10_000) { onAllNodes(hasText("导入") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Taps 导入, checks the picker's request and answers it with [uri], as the system picker would. */
    private fun ActivityScenario<MainActivity>.pick(uri: Uri) {
        compose.click("导入")
        onActivity { a ->
            val shadow = shadowOf(a)
            // nextStartedActivityForResult takes the request the tap just made; a different intent
            // action would fail the assertion before any answer is sent.
            val request = shadow.nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            // Sends RESULT_OK with the document URI as data back to the activity, as the system's
            // document picker would return it.
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    /** Waits for the banner's done message, then closes it. */
    private fun ComposeTestRule.importDone(ms: Long = 15_000) {
        // The default 15-second wait allows for parsing; the PDF import passes a longer one.
        waitForText("导入完成！", ms)
        // Closing the banner keeps a later import from matching this import's done message.
        onNode(hasContentDescription("关闭") and hasClickAction()).performClick()
    }

    /** A shelf card (other tabs may show the same title). */
    private fun ComposeTestRule.card(title: String) =
        onNode(hasText(title) and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick))

    /**
     * Reads the first emission of the demo user's shelf flow and takes the first row with that
     * title, or null if there is none.
     */
    private fun row(title: String): UserShelfBookEntity? =
        runBlocking { shelfDao.getBooksFlow(demoId).first().firstOrNull { it.title == title } }

    private fun setUp() {
        // Logging in before the launch makes the app start as the demo user; the provider is
        // registered under the authority that the doc() URIs use.
        logInAsDemoUser(server)
        Robolectric.setupContentProvider(TestDocsProvider::class.java, TestDocsProvider.AUTHORITY)
    }

    // ---------------------------------------------------------------- jobs

    @Test fun shelfListsServerBooksSwitchesTitlesRefreshesAndRemoves() {
        setUp()
        // Adds shelf entries for books 1 and 2; their ids are reused below when checking removal.
        server.state { addShelf(demoId, 1); addShelf(demoId, 2) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.openShelf()
            compose.waitForText("守灯人")
            compose.waitForText("种子与四季")

            // Switches the title display from automatic to original; the stored preference must
            // then read "original".
            compose.click("书名：自动")
            compose.click("原文")
            compose.waitForText("The Lantern Keeper")
            assertEquals("original", runBlocking { prefs.getBookTitleDisplay().first() })

            // A book added elsewhere arrives with a pull to refresh.
            server.state { addShelf(demoId, 3) }
            // Swiping down on a card triggers the pull to refresh that brings in book 3, which was
            // added on the server after launch.
            compose.card("The Lantern Keeper").performTouchInput { swipeDown() }
            compose.waitForText("The Clockmaker's Cat")

            // A long press opens the removal confirmation, and 删除 confirms it.
            compose.card("Seeds and Seasons").performTouchInput { longClick() }
            compose.waitForText("确定要从书架移除这本书吗？")
            compose.click("删除")
            // The removal is checked at three levels: the title leaves the screen, the server's
            // shelf entry for book 2 disappears, and the local row is gone.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Seeds and Seasons")).fetchSemanticsNodes().isEmpty() }
            waitFor(10_000) { server.state { st.shelf.none { it.userId == demoId && it.bookId == 2L } } }
            assertNull(runBlocking { shelfDao.getByBookId(2) })
        }
    }

    /**
     * The semantics of the open dialog, read from its own window. While the remark dialog's text field has
     * focus, its window relayouts it on every traversal under Robolectric, so Compose never goes idle and the
     * rule's finders (which wait for idle) can't be used until the dialog closes.
     */
    private fun dialogNodes(): List<SemanticsNode> {
        // Searches the dialog's view tree depth first and returns the first view that is a Compose
        // root.
        fun root(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        // Flattens the tree so that every node, however deep, can be searched.
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
        // The unmerged tree keeps each node's own properties, so the text field's SetText action
        // and the save label can be found on separate nodes.
        return all(root(ShadowDialog.getLatestDialog().window!!.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
    }

    @Test fun theRemarkOfABookIsEditedFromItsPencil() {
        setUp()
        server.state { addShelf(demoId, 1) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.openShelf()
            val pencil = hasContentDescription("编辑备注") and hasClickAction()
            compose.waitUntil(10_000) { compose.onAllNodes(pencil).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(pencil).performClick()
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            // Calls the field's SetText action directly, because the rule's own text input would
            // wait for an idle state that never comes while the dialog is open.
            dialogNodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("睡前读"))
            val save = dialogNodes().first { it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { t -> t.text == "保存" } }
            // The "保存" label is a child node, and the click action sits on its parent, the button.
            save.parent!!.config[SemanticsActions.OnClick].action!!()
            waitFor(5_000) { runBlocking { shelfDao.getByBookId(1)?.remark } == "睡前读" }
            // The dialog must be closed after the save, which also makes the rule's finders usable
            // again.
            compose.onNode(isDialog()).assertDoesNotExist()
        }
    }

    @Test fun pickerImportsAnEpubAGbkTxtAndAPdfOntoTheShelf() {
        setUp()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.openShelf()

            scenario.pick(doc("tide.epub", epubBytes("Tide Book")))
            compose.importDone()
            compose.waitForText("Tide Book")
            val epub = row("Tide Book")!!
            assertTrue(epub.isLocalBook)
            // The chapter count and the titles come from the EPUB's spine and navigation file
            // built above.
            assertEquals(2, epub.totalChapters)
            assertEquals(listOf("The Shore", "The Boat"),
                runBlocking { chapterDao.getAllContentForBook(epub.bookId) }.sortedBy { it.chapterIndex }.map { it.chapterTitle })

            scenario.pick(doc("春江.txt", gbkText.toByteArray(charset("GBK"))))
            compose.importDone()
            // A TXT file carries no metadata, so the shelf title is the file name itself.
            compose.waitForText("春江.txt")
            val txt = row("春江.txt")!!
            assertEquals("txt", txt.sourceFormat)
            // A TXT import still writes a file to disk, whose path is kept in epubFilePath.
            assertTrue(File(txt.epubFilePath!!).exists())
            val txtChapters = runBlocking { chapterDao.getAllContentForBook(txt.bookId) }.sortedBy { it.chapterIndex }
            assertEquals(listOf("第一章 起点", "第二章 远方"), txtChapters.map { it.chapterTitle })
            assertTrue(txtChapters[1].contentJson.contains("远方的山"))
            // Clean GBK bytes must not raise the encoding notice.
            compose.onNodeWithText("检测到编码异常，部分内容可能乱码").assertDoesNotExist()

            scenario.pick(doc("harbour.pdf", pdfBytes("Harbour lights shine over the quiet water.")))
            compose.importDone(20_000)
            // The PDF is found through the server's record, so the title shown on the shelf is the
            // server's, not the file name; single() requires exactly one PDF on the server.
            val pdfBook = server.state { st.pdfs.values.single() }
            compose.waitForText(pdfBook.title)
            val pdf = runBlocking { shelfDao.getByBookId(pdfBook.id) }!!
            // A PDF ends up cloud-hosted, and its chapter content contains the page's text.
            assertEquals("cloud-hosted", pdf.origin)
            assertTrue(runBlocking { chapterDao.getAllContentForBook(pdf.bookId) }.any { it.contentJson.contains("Harbour lights") })
        }
    }

    @Test fun aFileOpenedFromAnotherAppIsImportedOnTheBookshelf() {
        setUp()
        val epubUri = doc("shared.epub", epubBytes("Shared Tide"))
        // An explicit ACTION_VIEW intent with a read-grant flag, as another app would send when
        // opening an EPUB with the reader.
        val view = Intent(Intent.ACTION_VIEW).setClassName(Graph.app, MainActivity::class.java.name)
            .setDataAndType(epubUri, "application/epub+zip").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        ActivityScenario.launch<MainActivity>(view).use { scenario ->
            // The cold start goes through the bridge; the bookshelf tab comes to the front and imports it.
            compose.waitForText("Shared Tide", 15_000)
            // The import button shows that the shelf tab came to the front for the shared file.
            compose.onNode(hasText("导入") and hasClickAction()).assertExists()
            assertTrue(row("Shared Tide")!!.isLocalBook)

            // A PDF sent while the app is running arrives through onNewIntent.
            val pdfUri = doc("later.pdf", pdfBytes("Later pages"))
            scenario.onActivity { a ->
                val launch = a.intent
                // Delivers the second file through onNewIntent while the activity keeps running.
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, Intent(Intent.ACTION_VIEW).setDataAndType(pdfUri, "application/pdf"))
                // onNewIntent keeps the new intent; ActivityScenario knows its activity by the launch intent.
                a.intent = launch
            }
            // Success is seen only through state outside the UI: first a PDF on the server, then
            // its row in the local shelf.
            waitFor(20_000) { server.state { st.pdfs.isNotEmpty() } }
            val pdfId = server.state { st.pdfs.keys.single() }
            waitFor(20_000) { runBlocking { shelfDao.getByBookId(pdfId) } != null }
        }
    }

    /** Lets every request through except the content upload, which answers 503 while [failing] is set. */
    private class FlakyContentUpload(val inner: Dispatcher) : Dispatcher() {
        /**
         * Volatile because dispatch runs on the server's thread while the test sets and reads
         * these fields on its own thread.
         */
        @Volatile var failing = true
        @Volatile var refused = 0
        /**
         * Only paths under /api/content/ are refused with 503 while failing is set; every other
         * request goes to the wrapped dispatcher.
         */
        override fun dispatch(request: RecordedRequest): MockResponse =
            if (failing && request.path!!.startsWith("/api/content/")) { refused++; MockResponse().setResponseCode(503) }
            else inner.dispatch(request)
    }

    @Test fun importedBooksAreArchivedInTheCloudAndTheUploadWorkerCatchesUpAFailedOne() {
        setUp()
        val app = Graph.app as ReaderApplication
        // The test WorkManager uses the app's worker factory, so its workers get their
        // dependencies, and a synchronous executor, so work runs when the test driver releases it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
            Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(SynchronousExecutor()).build())
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.openShelf()

            // An imported EPUB goes to the cloud right after the import.
            val epubData = epubBytes("Cloud Tide")
            scenario.pick(doc("cloud.epub", epubData))
            compose.importDone()
            waitFor(10_000) { row("Cloud Tide")?.origin == "cloud-hosted" }
            val epub = row("Cloud Tide")!!
            // The same SHA-256 of the imported bytes must appear on the local row and on the
            // server's copy, which also has two chapters, the EPUB's title and a shelf entry for
            // the demo user.
            assertEquals(sha256(epubData), epub.contentHash)
            server.state {
                val cloud = st.cloud.getValue(epub.cloudBookId!!)
                assertEquals(sha256(epubData), cloud.contentHash)
                assertEquals(2, cloud.chapters.size)
                assertEquals("Cloud Tide", cloud.title)
                assertTrue(st.shelf.any { it.userId == demoId && it.bookId == cloud.id })
            }

            // A TXT imported while the upload fails stays local-parsed ...
            val flaky = FlakyContentUpload(server.server.mws.dispatcher)
            server.server.mws.dispatcher = flaky
            val txtData = gbkText.toByteArray(charset("GBK"))
            scenario.pick(doc("offline.txt", txtData))
            compose.importDone()
            // Waiting until at least one upload has been refused proves that the upload was tried
            // and failed; only then is the network allowed back.
            waitFor(10_000) { flaky.refused > 0 }
            flaky.failing = false
            val txt = row("offline.txt")!!
            // After a failed upload the book stays local-parsed with no cloud id.
            assertEquals("local-parsed", txt.origin)
            assertNull(txt.cloudBookId)

            // ... until the upload worker that the app scheduled at start runs with the network back.
            val wm = WorkManager.getInstance(app)
            // single() requires that exactly one work item is registered under this unique name
            // from the app's start.
            val work = wm.getWorkInfosForUniqueWork("cloud-book-sync-backfill-initial").get().single()
            // Marking every constraint as met lets the worker run, and the synchronous executor
            // runs it at once.
            WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
            waitFor(15_000) { wm.getWorkInfoById(work.id).get()!!.state == WorkInfo.State.SUCCEEDED }
            val archived = row("offline.txt")!!
            // After the worker, the TXT row is cloud-hosted with the expected hash, and the
            // server's copy has two chapters in the txt format.
            assertEquals("cloud-hosted", archived.origin)
            assertEquals(sha256(txtData), archived.contentHash)
            server.state {
                val cloud = st.cloud.getValue(archived.cloudBookId!!)
                assertEquals(2, cloud.totalChapters)
                assertEquals("txt", cloud.sourceFormat)
            }
        }
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test fun pdfImportIsRefusedBeforePrivacyConsentAndAnUnknownFileIsRefused() {
        setUp()
        // Clears the privacy preferences after the login has stored consent, so the PDF import
        // finds no consent.
        Graph.app.getSharedPreferences("norbelix_privacy_pref", 0).edit().clear().commit()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.openShelf()
            scenario.pick(doc("secret.pdf", pdfBytes("Not yet")))
            compose.waitForText("请先同意隐私政策")
            // A refused PDF never reaches the server.
            assertTrue(server.state { st.pdfs.isEmpty() })
            compose.onNode(hasContentDescription("关闭") and hasClickAction()).performClick()

            // The .bin extension gets no type from the provider, and the app answers with the
            // unsupported-format message.
            scenario.pick(doc("notes.bin", byteArrayOf(1, 2, 3, 4, 5, 6)))
            compose.waitForText("不支持的文件格式（仅支持 EPUB / PDF / TXT）")
        }
    }

    @Test fun theEncodingNoticeShowsForAGarbledTxtOnlyAndEachKindOfBookIsRemovedWhereItLives() {
        setUp()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.openShelf()
            // A valid heading followed by 200 bytes of 0xFF, which is not valid GBK and should
            // trigger the encoding notice.
            val garbled = "第一章 开始\n".toByteArray(charset("GBK")) + ByteArray(200) { 0xFF.toByte() }
            scenario.pick(doc("garbled.txt", garbled))
            compose.waitForText("检测到编码异常，部分内容可能乱码")
            compose.importDone()
            waitFor(10_000) { row("garbled.txt")?.origin == "cloud-hosted" }
            // The notice goes away on its own once the garbled book has been archived.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("检测到编码异常，部分内容可能乱码")).fetchSemanticsNodes().isEmpty() }

            // A clean import afterwards shows no notice; with the upload failing it stays local-parsed.
            val flaky = FlakyContentUpload(server.server.mws.dispatcher)
            server.server.mws.dispatcher = flaky
            scenario.pick(doc("clean.txt", gbkText.toByteArray(charset("GBK"))))
            compose.importDone()
            // Waiting for idle first means the missing notice is really absent, not just not
            // composed yet.
            compose.waitForIdle()
            compose.onNodeWithText("检测到编码异常，部分内容可能乱码").assertDoesNotExist()
            waitFor(10_000) { flaky.refused > 0 }
            flaky.failing = false

            // A local-parsed book leaves with its file and chapters, and nothing is asked of the server.
            val local = row("clean.txt")!!
            assertEquals("local-parsed", local.origin)
            val cloudBefore = server.state { st.cloud.keys.toSet() }
            compose.card("clean.txt").performTouchInput { longClick() }
            compose.click("删除")
            waitFor(10_000) { row("clean.txt") == null }
            assertFalse(File(local.epubFilePath!!).exists())
            assertTrue(runBlocking { chapterDao.getAllContentForBook(local.bookId) }.isEmpty())
            // Removing a local-parsed book deletes its file and chapters, and the server's set of
            // cloud ids stays unchanged.
            assertEquals(cloudBefore, server.state { st.cloud.keys.toSet() })

            // A cloud-hosted book is deleted in the cloud too.
            val cloudId = row("garbled.txt")!!.cloudBookId!!
            compose.card("garbled.txt").performTouchInput { longClick() }
            compose.click("删除")
            // A cloud-hosted book is deleted on the server first, and then its local row
            // disappears.
            waitFor(10_000) { server.state { cloudId !in st.cloud } }
            waitFor(10_000) { row("garbled.txt") == null }
        }
    }

    /** The text of the page the reader shows, once it has one. */
    private fun ActivityScenario<MainActivity>.readerPageText(): String {
        // Returns an empty string when no reader view model or no current page exists yet, so
        // callers keep polling.
        var text = ""
        onActivity { a ->
            val v = a.readerViewModel ?: return@onActivity
            // getOrNull keeps a current page index past the end of the page list from throwing.
            val page = v.pages.value.getOrNull(v.currentPage.value) ?: return@onActivity
            // Only paragraph slices are read, each cut from its layout text by its start and end
            // indices.
            text = page.items.filterIsInstance<PageItem.ParagraphSlice>()
                .joinToString("\n") { it.layoutResult.layoutInput.text.subSequence(it.startIndex, it.endIndex) }
        }
        return text
    }

    @Test fun aBookImportedFromThePickerOpensInTheReader() {
        setUp()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.openShelf()
            scenario.pick(doc("春江.txt", gbkText.toByteArray(charset("GBK"))))
            compose.importDone()
            waitFor(10_000) { row("春江.txt")?.origin == "cloud-hosted" }
            compose.card("春江.txt").performClick()
            // The reader may take up to 15 seconds to show a page that contains the first
            // chapter's body text.
            waitFor(15_000) { scenario.readerPageText().contains("春天来了") }
        }
    }
}
