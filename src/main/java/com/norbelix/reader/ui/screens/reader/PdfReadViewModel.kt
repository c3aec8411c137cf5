/*
 * Drives a PDF reading screen: loadBook turns book metadata and saved progress into a session,
 * then loads highlights and the starting page, and each page load swaps in the page entity, parses
 * its text layer, clears the selection and saves progress. A long press selects a character range
 * on the current text layer, and that range feeds highlight creation, which soft-deletes
 * overlapping highlights first, and the AI translation and analysis requests. Word lookup queries
 * the local and remote dictionaries concurrently and merges them into one state. UI state is
 * exposed as StateFlows, while bookId and totalPages are plain fields that loadBook must set
 * before paging, search or highlights act on the right book.
 */
package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.PdfSearchHitDto
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.HighlightDao
import com.norbelix.reader.data.local.db.ReadingProgressDao
import com.norbelix.reader.data.local.entity.PdfPageEntity
import com.norbelix.reader.data.local.entity.ReadingProgressEntity
import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.data.repository.AiStreamingRepository
import com.norbelix.reader.data.repository.HighlightRepository
import com.norbelix.reader.data.repository.PdfRepository
import com.norbelix.reader.data.repository.RemoteConfig
import com.norbelix.reader.data.repository.RemoteDictionaryRepository
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository
import com.norbelix.reader.data.repository.toWordDetail
import com.norbelix.reader.ui.screens.reader.render.pdf.PdfHighlightModel
import com.norbelix.reader.ui.screens.reader.render.pdf.PdfHitTest
import com.norbelix.reader.ui.screens.reader.render.pdf.PdfSelectionState
import com.norbelix.reader.ui.screens.reader.render.pdf.PdfTextLayer
import com.norbelix.reader.ui.screens.reader.render.pdf.PdfTextLayerCodec
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

private const val TAG = "PdfReadViewModel"

/**
 * PDF 阅读器 ViewModel。
 *
 * 职责：
 * - 加载元数据、阅读进度与当前页
 * - 解析 textLayerJson 为 PdfTextLayer 供选区使用
 * - 管理 PdfSelectionState（长按字 → 扩展为单词选区）
 * - 创建高亮时复用 HighlightRepository.createOrUpdate + quadRange JSON 编码
 * - 通过 AiStreamingRepository 流式翻译 / 分析
 * - 全文搜索：调 PdfRepository.search，并跳到首个命中页
 *
 * 查词：本地词典与远程词典并行查询后合并结果。
 */
@HiltViewModel
class PdfReadViewModel @Inject constructor(
    private val pdfRepository: PdfRepository,
    private val readingProgressDao: ReadingProgressDao,
    private val highlightRepository: HighlightRepository,
    private val highlightDao: HighlightDao,
    internal val dictionaryRepository: UnifiedDictionaryRepository,
    internal val remoteDictionaryRepository: RemoteDictionaryRepository,
    private val aiStreamingRepository: AiStreamingRepository,
    private val preferencesDataStore: PreferencesDataStore,
    private val remoteConfig: RemoteConfig
) : ViewModel() {

    private val _session = MutableStateFlow<PdfReadSession?>(null)
    /**
     * Stays null until loadBook finds metadata; while null, nextPage, previousPage,
     * createHighlight, flushProgress and persistProgress do nothing.
     */
    val session: StateFlow<PdfReadSession?> = _session.asStateFlow()

    /** 当前页元数据。 */
    private val _currentPage = MutableStateFlow<PdfPageEntity?>(null)
    val currentPage: StateFlow<PdfPageEntity?> = _currentPage.asStateFlow()

    /** 当前页文本层（字级解析结果）。 */
    private val _textLayer = MutableStateFlow(PdfTextLayer(pageIndex = 0))
    /**
     * Starts as a layer built with only pageIndex 0, so hit-testing has a layer to work on before
     * the first page loads.
     */
    val textLayer: StateFlow<PdfTextLayer> = _textLayer.asStateFlow()

    /** 当前选区状态。 */
    private val _selection = MutableStateFlow(PdfSelectionState.INACTIVE)
    /**
     * Character indices here refer to the text layer of the current page only, which is why every
     * page load resets this to inactive.
     */
    val selection: StateFlow<PdfSelectionState> = _selection.asStateFlow()

    /** 本书 PDF 高亮列表。 */
    private val _highlights = MutableStateFlow<List<PdfHighlightModel>>(emptyList())
    val highlights: StateFlow<List<PdfHighlightModel>> = _highlights.asStateFlow()

    /** 查词结果。 */
    private val _wordLookupState = MutableStateFlow<WordLookupState>(WordLookupState.Hidden)
    val wordLookupState: StateFlow<WordLookupState> = _wordLookupState.asStateFlow()

    /** 搜索命中结果。 */
    private val _searchHits = MutableStateFlow<List<PdfSearchHitDto>>(emptyList())
    val searchHits: StateFlow<List<PdfSearchHitDto>> = _searchHits.asStateFlow()

    /**
     * Both fields stay 0 until loadBook's coroutine sets them, and loadPage and search read them
     * directly.
     */
    private var bookId: Long = 0L
    /**
     * Clamped to at least 1 in loadBook, so the last page index, totalPages - 1, is never
     * negative.
     */
    private var totalPages: Int = 0

    /**
     * A repeat call for the same book is ignored once a session exists; a different id replaces
     * bookId at once, before the IO work starts.
     */
    fun loadBook(bookId: Long) {
        if (this.bookId == bookId && _session.value != null) return
        this.bookId = bookId
        viewModelScope.launch(Dispatchers.IO) {
            // Missing metadata is only logged, and the session stays null.
            val meta = pdfRepository.loadBookMeta(bookId) ?: run {
                Log.w(TAG, "元数据为空 bookId=$bookId"); return@launch
            }
            totalPages = meta.totalPages.coerceAtLeast(1)
            val savedProgress = readingProgressDao.getProgress(bookId)
            // The saved page is clamped to the book: a saved 12 in a 10-page book opens page 9,
            // and no saved progress opens page 0.
            val initialPage = (savedProgress?.pageIndex ?: 0).coerceIn(0, totalPages - 1)
            _session.value = PdfReadSession(bookId, meta.title, totalPages, meta.outlineJson, initialPage)
            // An absent or non-numeric user id falls back to 0 here, so highlights still load,
            // whereas createHighlight stops in that case.
            val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: 0L
            loadHighlights(userId)
            // Highlights are loaded in the same coroutine before the page, so they are present
            // when the first page is shown.
            loadPage(initialPage)
        }
    }

    /**
     * When the repository returns no page, all state is left unchanged. Otherwise the order is
     * entity, parsed text layer, cleared selection, session page index, then saved progress, so
     * the stored progress matches the page now shown.
     */
    fun loadPage(pageIndex: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val entity = pdfRepository.loadPage(bookId, pageIndex, totalPages) ?: return@launch
            _currentPage.value = entity
            _textLayer.value = PdfTextLayerCodec.parse(pageIndex, entity.textLayerJson)
            _selection.value = PdfSelectionState.INACTIVE
            updateSession { it.copy(pageIndex = pageIndex) }
            persistProgress(pageIndex)
        }
    }

    fun nextPage() {
        val s = _session.value ?: return
        // Does nothing on the last page; previousPage likewise stops at page 0.
        if (s.pageIndex < totalPages - 1) loadPage(s.pageIndex + 1)
    }

    fun previousPage() {
        val s = _session.value ?: return
        if (s.pageIndex > 0) loadPage(s.pageIndex - 1)
    }

    /** 查词：本地词典与远程词典并行查询。 */
    fun lookupWord(word: String) {
        // A word that is blank after trimming starts no lookup and leaves the state as it is.
        val w = word.trim()
        if (w.isBlank()) return
        viewModelScope.launch {
            _wordLookupState.value = WordLookupState.Loading
            try {
                // Both queries run concurrently inside coroutineScope; if either throws, the other
                // is cancelled and the exception reaches the catch, so the state becomes Error
                // instead of a partial result.
                coroutineScope {
                    val localDeferred = async { dictionaryRepository.getLocalWordDetail(w) }
                    val remoteDeferred = async { remoteDictionaryRepository.getWordDetail(w)?.toWordDetail() }
                    val local = localDeferred.await()
                    val remote = remoteDeferred.await()
                    finishLookup(w, local, remote)
                }
            } catch (e: Exception) {
                _wordLookupState.value = WordLookupState.Error(e.message ?: "查词失败")
            }
        }
    }

    /**
     * NotFound only when both sources are null; Success keeps both, and either one may still be
     * null.
     */
    internal fun finishLookup(word: String, local: WordDetail?, remote: WordDetail?) {
        _wordLookupState.value = when {
            local == null && remote == null -> WordLookupState.NotFound
            else -> WordLookupState.Success(word, local, remote)
        }
    }

    /** 隐藏查词浮窗 */
    fun dismissWordLookup() {
        _wordLookupState.value = WordLookupState.Hidden
    }

    /** 长按字符 → 扩展为单词选区。 */
    fun onLongPressChar(charIndex: Int) {
        val layer = _textLayer.value
        // The returned end is treated as exclusive, so focusCharIndex stores the last included
        // character: a word spanning [3, 8) gives anchor 3 and focus 7.
        val (start, end) = PdfHitTest.expandToWord(layer, charIndex)
        val sessionPage = _session.value?.pageIndex ?: 0
        _selection.value = PdfSelectionState(
            pageIndex = sessionPage,
            anchorCharIndex = start,
            focusCharIndex = end - 1,
            isActive = true,
            menuVisible = true
        )
    }

    fun dismissSelection() {
        _selection.value = PdfSelectionState.INACTIVE
    }

    /** 创建高亮：先删除相交的旧高亮，再通过 HighlightRepository 写入。 */
    fun createHighlight(style: String, color: String) {
        // The range is read before launching, so selection changes made while the IO work runs do
        // not alter the stored highlight.
        val sel = _selection.value
        val s = _session.value ?: return
        if (sel.isEmpty) return
        val startIdx = sel.startCharIndex
        val endIdx = sel.endCharIndex
        viewModelScope.launch(Dispatchers.IO) {
            // Without a numeric user id nothing is deleted or written.
            val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: return@launch
            val cloud = remoteConfig.enableHighlightSync
            val newUuid = UUID.randomUUID().toString()
            // Uses the same startChar and endChar keys that parseQuadRange reads back.
            val quadJson = JSONObject().apply {
                put("startChar", startIdx)
                put("endChar", endIdx)
            }.toString()
            // 新高亮覆盖旧同区高亮：删除与 [startIdx, endIdx] 区间相交的旧高亮
            softDeleteIntersectingPdf(userId = userId, bookId = s.bookId, pageIndex = s.pageIndex, newStart = startIdx, newEnd = endIdx, cloud = cloud)
            // Runs after the overlap deletion, whose list was read before this write, so the new
            // highlight is never among the ones deleted.
            highlightRepository.createOrUpdate(
                userId = userId,
                bookId = s.bookId,
                clientUuid = newUuid,
                chapterIndex = 0,
                startOffsetInChapter = null,  // PDF 用字级范围而非段落
                endOffsetInChapter = null,
                selectedText = selectedText(startIdx, endIdx),
                style = style,
                color = color,
                note = null,
                cloudSyncEnabled = cloud,
                sourceFormat = "pdf",
                pageIndex = s.pageIndex,
                quadRange = quadJson
            )
            // Reloads from the database so the highlights flow reflects both the deletions and the
            // new row, then clears the selection.
            loadHighlights(userId)
            _selection.value = PdfSelectionState.INACTIVE
        }
    }

    /** 软删除当前页与 [newStart, newEnd] 区间相交的 PDF 旧高亮（quadRange 中 JSON {"startChar":N,"endChar":M}）。 */
    private suspend fun softDeleteIntersectingPdf(
        userId: Long, bookId: Long, pageIndex: Int,
        newStart: Int, newEnd: Int, cloud: Boolean
    ) {
        // Loads every highlight of the book and filters by format and page in memory.
        val all = highlightDao.getByBook(userId, bookId)
        val now = System.currentTimeMillis()
        for (h in all) {
            if (h.sourceFormat != "pdf") continue
            if (h.pageIndex != pageIndex) continue
            // A highlight whose range cannot be parsed is skipped, so it is never deleted.
            val old = parseQuadRange(h.quadRange) ?: continue
            // Both ranges are treated as end-exclusive: a new [5, 10) does not touch an old [10,
            // 12), but does overlap an old [8, 12).
            val intersects = newStart < old.second && old.first < newEnd
            if (intersects) {
                highlightRepository.softDelete(userId, bookId, h.clientUuid, cloud)
            }
        }
    }

    /** 从 quadRange JSON 解析 (startChar, endChar) 区间。 */
    private fun parseQuadRange(q: String?): Pair<Int, Int>? {
        // Null, blank or malformed JSON, or a missing key, gives null.
        if (q.isNullOrBlank()) return null
        return try {
            val obj = org.json.JSONObject(q)
            obj.getInt("startChar") to obj.getInt("endChar")
        } catch (_: Exception) { null }
    }

    /** 当前页选区对应的文本（用于存储到 selectedText）。 */
    private fun selectedText(startChar: Int, endChar: Int): String {
        // Both bounds are clamped to the character count: with 50 characters, a range 48 to 60
        // takes characters 48 and 49.
        val chars = _textLayer.value.chars.subList(
            startChar.coerceIn(0, _textLayer.value.chars.size),
            endChar.coerceIn(0, _textLayer.value.chars.size)
        )
        return PdfTextLayerCodec.joinText(chars)
    }

    /** 从本地库加载本书的 PDF 高亮。 */
    private suspend fun loadHighlights(userId: Long) {
        // A highlight with no page index maps to page 0, and one with an unparsable range maps to
        // the empty range 0 to 0.
        val all = highlightDao.getByBook(userId, bookId)
        _highlights.value = all
            .filter { it.sourceFormat == "pdf" }
            .map { h ->
                val q = parseQuadRange(h.quadRange)
                PdfHighlightModel(
                    clientUuid = h.clientUuid,
                    pageIndex = h.pageIndex ?: 0,
                    startChar = q?.first ?: 0,
                    endChar = q?.second ?: 0,
                    style = h.style,
                    color = h.color
                )
            }
    }

    /** 触发 AI 翻译。 */
    fun requestAiTranslate(model: String? = null) {
        // With no selection no request is made; the stream is only drained, and nothing from it is
        // stored in this ViewModel.
        val selectionText = extractSelectedSentence() ?: return
        viewModelScope.launch {
            try {
                // Falls back to a fixed default model name when none is given, and uses the cache.
                aiStreamingRepository.streamTranslation(
                    selectionText, model ?: "qwen2.5", skipCache = false
                ).collect { /* 仅消费流 */ }
            } catch (e: Exception) {
                Log.w(TAG, "AI 翻译失败 err=${e.message}")
            }
        }
    }

    /** 触发 AI 分析。 */
    fun requestAiAnalysis(model: String? = null, forceRefresh: Boolean = false) {
        val selectionText = extractSelectedSentence() ?: return
        viewModelScope.launch {
            try {
                // forceRefresh is passed as skipCache, so a refresh skips the cache.
                aiStreamingRepository.streamAnalysis(
                    selectionText, model ?: "qwen2.5", skipCache = forceRefresh
                ).collect { }
            } catch (e: Exception) {
                Log.w(TAG, "AI 分析失败 err=${e.message}")
            }
        }
    }

    /** 提取选区所在句子，失败时退回选区文本。 */
    private fun extractSelectedSentence(): String? {
        val sel = _selection.value
        val layer = _textLayer.value
        // Returns null when nothing is selected or the page has no characters.
        if (sel.isEmpty || layer.chars.isEmpty()) return null
        val fullText = PdfTextLayerCodec.joinText(layer.chars)
        val startChar = sel.startCharIndex.coerceIn(0, fullText.length)
        // endChar is clamped to at least startChar, so the substring fallback never gets a
        // reversed range.
        val endChar = sel.endCharIndex.coerceIn(startChar, fullText.length)
        return try {
            SentenceExtractor.scanSentenceAround(fullText, startChar, endChar)
        } catch (_: Exception) {
            // If sentence scanning throws, the raw selected text is returned instead.
            fullText.substring(startChar, endChar)
        }
    }

    /** 全文搜索。 */
    fun search(q: String) {
        // A blank query clears the hits without calling the repository.
        if (q.isBlank()) {
            _searchHits.value = emptyList()
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val hits = pdfRepository.search(bookId, q)
            // Hits are published first, then the first hit's page is opened through loadPage,
            // which also clears the selection and saves progress.
            _searchHits.value = hits
            // 跳到首个命中页
            hits.firstOrNull()?.let { loadPage(it.pageIndex) }
        }
    }

    /** 持久化当前进度。 */
    private suspend fun persistProgress(pageIndex: Int) {
        val s = _session.value ?: return
        // 进度格式：复用 cfi 字段存储 PDF 页索引（"0:{pageIndex}"）
        val cfi = "0:$pageIndex"
        try {
            readingProgressDao.saveProgress(
                com.norbelix.reader.data.local.entity.ReadingProgressEntity(
                    bookId = s.bookId,
                    cfi = cfi,
                    // Same 0..100 scale as the reflow reader: page 4 of 10 gives 50.
                    progress = if (totalPages > 0) (pageIndex + 1).toFloat() / totalPages * 100f else 0f,
                    chapterIndex = 0,
                    pageIndex = pageIndex,
                    sourceFormat = "pdf"
                )
            )
        } catch (e: Exception) {
            // A failed save is only logged, so callers never see the exception.
            Log.w(TAG, "进度保存失败 err=${e.message}")
        }
    }

    /**
     * Blocks the calling thread until the session's current page is saved, so progress is written
     * before the caller continues.
     */
    fun flushProgress() {
        val s = _session.value ?: return
        // 同步执行，阻塞直到进度落库完成
        kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) {
            persistProgress(s.pageIndex)
        }
    }

    private fun updateSession(transform: (PdfReadSession) -> PdfReadSession) {
        // Leaves the session null when there is none, so updates before loadBook succeeds are
        // dropped.
        _session.value = _session.value?.let(transform)
    }

    companion object {
        private const val TAG = "PdfReadViewModel"
    }
}
