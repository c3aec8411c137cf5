/*
 * Serves book metadata, page entities and search results for a PDF reader. It reads the local DAOs
 * first and falls back to the remote API. Pages are handled as a window around the requested
 * index: a fresh cached page is returned at once while its window is checked and refetched if
 * stale; otherwise the whole window is fetched and upserted. Remote failures are logged and
 * answered with whatever the cache held, or an empty list for search.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.api.PdfApi
import com.norbelix.reader.data.api.PdfPageDto
import com.norbelix.reader.data.api.PdfSearchHitDto
import com.norbelix.reader.data.local.db.PdfBookDao
import com.norbelix.reader.data.local.db.PdfPageDao
import com.norbelix.reader.data.local.entity.PdfBookEntity
import com.norbelix.reader.data.local.entity.PdfPageEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "PdfRepository"

@Singleton
class PdfRepository @Inject constructor(
    private val pdfApi: PdfApi,
    private val pdfBookDao: PdfBookDao,
    private val pdfPageDao: PdfPageDao
) {

    companion object {
        /** 预签名 URL 缓存有效期（毫秒） */
        private const val URL_TTL_MS = 4 * 60 * 1000L

        /** 预取窗口：当前页 ±3 */
        private const val PRELOAD_WINDOW = 3
    }

    suspend fun loadBookMeta(bookId: Long): PdfBookEntity? = withContext(Dispatchers.IO) {
        val local = pdfBookDao.get(bookId)
        // A cached book counts as usable only when totalPages is positive, so a row stored with 0
        // pages triggers a remote fetch.
        if (local != null && local.totalPages > 0) return@withContext local
        try {
            val resp = pdfApi.bookMetadata(bookId)
            // Data is used only when isSuccess is true; a failed or empty response falls back to
            // the local row, which may itself be null.
            resp.data?.takeIf { resp.isSuccess }?.let { dto ->
                val e = PdfBookEntity(
                    bookId = bookId,
                    title = dto.title,
                    author = dto.author,
                    totalPages = dto.totalPages,
                    outlineJson = dto.outlineJson,
                    coverUrl = dto.coverUrl,
                )
                // Storing the entity lets the next call return early from the cache.
                pdfBookDao.upsert(e)
                e
            } ?: local
        } catch (e: Exception) {
            Log.w(TAG, "loadBookMeta 回源失败 bookId=$bookId err=${e.message}")
            local
        }
    }

    /**
     * 取单页 entity（含预签名 URL）。
     *
     * - 命中且 URL 未过期 → 刷新预取窗口后返回
     * - 否则远端拉 [pageIndex ± PRELOAD_WINDOW]，写入缓存
     */
    suspend fun loadPage(bookId: Long, pageIndex: Int, totalPages: Int): PdfPageEntity? =
        withContext(Dispatchers.IO) {
            val cached = pdfPageDao.get(bookId, pageIndex)
            val now = System.currentTimeMillis()
            // A page is fresh for URL_TTL_MS (240000 ms): cached at 1000, it is served until now
            // reaches 240999, and only if its standard URL is non-blank.
            if (cached != null && (now - cached.cachedAt) < URL_TTL_MS &&
                !cached.imageUrlStandard.isNullOrBlank()
            ) {
                // 顺带刷新预取窗口
                ensureWindowFresh(bookId, pageIndex, totalPages, now)
                return@withContext cached
            }
            val from = (pageIndex - PRELOAD_WINDOW).coerceAtLeast(0)
            // For pageIndex 5 and totalPages 7 this gives from 2 and to 7; max(1, totalPages)
            // keeps the upper bound at least 1 when totalPages is 0.
            val to = (pageIndex + PRELOAD_WINDOW + 1).coerceAtMost(max(1, totalPages))
            try {
                val resp = pdfApi.pages(bookId, from, to)
                val list = resp.data?.takeIf { resp.isSuccess }
                    ?: return@withContext cached
                val entities = list.map { it.toEntity(bookId) }
                pdfPageDao.upsertAll(entities)
                // If the response does not contain the requested page, the cached entry (possibly
                // null) is returned instead.
                entities.find { it.pageIndex == pageIndex } ?: cached
            } catch (e: Exception) {
                Log.w(TAG, "loadPage 回源失败 bookId=$bookId page=$pageIndex err=${e.message}")
                cached
            }
        }

    /** 检查当前页 ±PRELOAD_WINDOW 的缓存，有过期或缺图的页时整体回源刷新 */
    private suspend fun ensureWindowFresh(
        bookId: Long,
        pageIndex: Int,
        totalPages: Int,
        now: Long
    ) {
        val from = (pageIndex - PRELOAD_WINDOW).coerceAtLeast(0)
        val to = (pageIndex + PRELOAD_WINDOW + 1).coerceAtMost(max(1, totalPages))
        val cached = pdfPageDao.getRange(bookId, from, to)
        // Only rows already in the range are checked, so pages with no cached row never mark the
        // window stale.
        val stale = cached.any { (now - it.cachedAt) >= URL_TTL_MS || it.imageUrlStandard.isNullOrBlank() }
        if (!stale) return
        try {
            val resp = pdfApi.pages(bookId, from, to)
            // A failed response is ignored silently; the caller has already been given its cached
            // page.
            resp.data?.takeIf { resp.isSuccess }?.let { list ->
                pdfPageDao.upsertAll(list.map { dto -> dto.toEntity(bookId) })
            }
        } catch (e: Exception) {
            Log.w(TAG, "ensureWindowFresh 失败 err=${e.message}")
        }
    }

    /** 服务端全文搜索 */
    suspend fun search(bookId: Long, q: String): List<PdfSearchHitDto> = withContext(Dispatchers.IO) {
        try {
            val resp = pdfApi.search(bookId, q)
            (if (resp.isSuccess) resp.data else null) ?: emptyList()
        } catch (e: Exception) {
            Log.w(TAG, "search 失败 err=${e.message}")
            emptyList()
        }
    }

    /**
     * The bookId comes from the argument, and the DTO's textLayer is stored as textLayerJson.
     */
    private fun PdfPageDto.toEntity(bookId: Long): PdfPageEntity = PdfPageEntity(
        bookId = bookId,
        pageIndex = pageIndex,
        pageWidthPt = pageWidthPt,
        pageHeightPt = pageHeightPt,
        imageUrlThumb = imageUrlThumb,
        imageUrlStandard = imageUrlStandard,
        imageUrlRetina = imageUrlRetina,
        textLayerJson = textLayer,
        isScanned = isScanned
    )
}
