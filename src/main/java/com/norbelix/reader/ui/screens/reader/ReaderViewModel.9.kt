package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.db.ReadingProgressDao
import com.norbelix.reader.data.local.entity.ReadingProgressEntity
import com.norbelix.reader.data.model.UpdateReadingProgressRequest
import com.norbelix.reader.ui.screens.reader.render.Page
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class ReaderViewModel(
    private val preferencesDataStore: PreferencesDataStore,
    private val readingProgressDao: ReadingProgressDao,
    private val userApi: UserApi
) : ViewModel() {

    private val _uiState = MutableStateFlow(ReaderUiState())
    private val _currentPosition = MutableStateFlow<ReaderPosition?>(null)
    private val _pages = MutableStateFlow<List<Page>>(emptyList())
    private val _currentPage = MutableStateFlow(0)
    /**
     * When null, flushProgress saves only to Room and sends nothing to the server.
     */
    var currentCloudBookId: Long? = null

    private var readingStartTime: Long = 0
    private var durationTimerJob: Job? = null
    private var progressSaveJob: Job? = null
    /**
     * Separate from viewModelScope so a server report started in flushProgress is not cancelled
     * when the ViewModel is cleared; SupervisorJob keeps one failed launch from cancelling later
     * ones.
     */
    private val flushServerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var accumulatedDuration: Int = 0

    private fun updateProgressFromPage() {
        val totalPages = _pages.value.size
        val cur = _currentPage.value + 1
        if (totalPages > 0) {
            // Page index is 0-based, so the first of 4 pages shows 25 and the last shows 100.
            val p = (cur.toFloat() / totalPages) * 100f
            _uiState.value = _uiState.value.copy(progress = p)
        }
    }

    // Accepts epoch millis, a local ISO date-time or an offset ISO date-time; anything else yields 0.
    private fun parseServerLastReadAt(raw: String?): Long {
        if (raw.isNullOrBlank()) return 0L
        raw.trim().toLongOrNull()?.let { return it }
        return runCatching {
            runCatching {
                // Tried first and read in the device zone; a string carrying an offset fails here
                // and falls through to OffsetDateTime.
                LocalDateTime.parse(raw).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            }.getOrNull() ?: OffsetDateTime.parse(raw).toInstant().toEpochMilli()
        }.getOrDefault(0L)
    }

    private fun moveTo(chapterIndex: Int, pageIndex: Int, cfi: String? = null, progress: Float? = null) {
        val bookId = getRenderBookId()
        // Book id 0 means no book is open; the position is left untouched.
        if (bookId == 0L) return

        // Falls back to "chapter:page" so the stored location is never null.
        val safeCfi = cfi ?: "$chapterIndex:$pageIndex"
        val totalPages = _pages.value.size
        // Page 4 of 10 gives (4 + 1) / 10 * 100 = 50; with no pages the previous progress is kept.
        val safeProgress = progress ?: if (totalPages > 0) {
            ((pageIndex + 1).toFloat() / totalPages) * 100f
        } else {
            _uiState.value.progress
        }

        _currentPage.value = pageIndex
        _uiState.value = _uiState.value.copy(progress = safeProgress)
        _currentPosition.value = ReaderPosition(
            bookId = bookId,
            chapterIndex = chapterIndex,
            pageIndex = pageIndex,
            cfi = safeCfi,
            progress = safeProgress,
            lastReadAt = System.currentTimeMillis()
        )

        Log.d(
            "ReaderViewModel",
            "moveTo cfi=$safeCfi chapter=$chapterIndex page=$pageIndex pagesSize=$totalPages bookId=$bookId"
        )
    }

    fun onPageSettled(chapterIndex: Int, pageIndex: Int, totalPages: Int) {
        moveTo(chapterIndex, pageIndex)
        saveProgressDebounced(chapterIndex, pageIndex, totalPages)
    }

    private fun persistCurrentPosition(source: String) {
        val position = _currentPosition.value ?: return
        val updatedPosition = position.copy(lastReadAt = System.currentTimeMillis())
        _currentPosition.value = updatedPosition
        val startedAt = System.currentTimeMillis()
        // Launched in viewModelScope, so a write still pending when the ViewModel is cleared is
        // cancelled; flushProgress writes synchronously for that case.
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    readingProgressDao.upsertSync(
                        ReadingProgressEntity(
                            updatedPosition.bookId,
                            updatedPosition.cfi ?: "${updatedPosition.chapterIndex}:${updatedPosition.pageIndex}",
                            updatedPosition.progress,
                            updatedPosition.chapterIndex,
                            updatedPosition.pageIndex,
                            updatedPosition.lastReadAt
                        )
                    )
                }
                val latencyMs = System.currentTimeMillis() - startedAt
                Log.d(
                    "ReaderViewModel",
                    "progress.later reason=$source bookId=${updatedPosition.bookId} chapter=${updatedPosition.chapterIndex} page=${updatedPosition.pageIndex} cfi=${updatedPosition.cfi} latencyMs=$latencyMs"
                )
            } catch (throwable: Throwable) {
                Log.e("ReaderViewModel", "persistCurrentPosition($source) Room 写入失败 bookId=${updatedPosition.bookId}", throwable)
            }
        }
    }

    fun updateProgress(cfi: String, progress: Float, duration: Int) {
        persistCurrentPosition("debounced")
    }

    fun saveProgressDebounced(chapterIndex: Int, pageIndex: Int, totalPages: Int) {
        // Cancelling the pending job means only a page that stays settled for 3 s is written.
        progressSaveJob?.cancel()
        progressSaveJob = viewModelScope.launch {
            delay(3000)
            persistCurrentPosition("debounced")
        }
    }

    fun startReadingTimer() {
        readingStartTime = System.currentTimeMillis()
        durationTimerJob?.cancel()
        // Each tick moves whole elapsed seconds into accumulatedDuration and restarts the clock,
        // so stopReadingTimer adds only the remainder: 150 s reading gives 60 + 60 from ticks and
        // 30 from stop.
        durationTimerJob = viewModelScope.launch {
            while (true) {
                delay(60_000L)
                val elapsed = ((System.currentTimeMillis() - readingStartTime) / 1000).toInt()
                accumulatedDuration += elapsed
                readingStartTime = System.currentTimeMillis()
            }
        }
    }

    fun stopReadingTimer() {
        durationTimerJob?.cancel()
        val elapsed = ((System.currentTimeMillis() - readingStartTime) / 1000).toInt()
        accumulatedDuration += elapsed
        readingStartTime = System.currentTimeMillis()
    }

    fun flushProgress(source: FlushSource = FlushSource.ON_DISPOSE) {
        progressSaveJob?.cancel()
        progressSaveJob = null

        // With no position yet nothing is written, but any pending debounced save is still
        // cancelled above.
        val position = _currentPosition.value ?: return
        val updatedPosition = position.copy(lastReadAt = System.currentTimeMillis())
        _currentPosition.value = updatedPosition

        val startedAt = System.currentTimeMillis()
        val error = runCatching {
            // Blocks the caller until the Room write finishes, so the last position is stored even
            // when the screen is being torn down; a failure is logged and never thrown.
            runBlocking(Dispatchers.IO) {
                readingProgressDao.upsertSync(
                    ReadingProgressEntity(
                        updatedPosition.bookId,
                        updatedPosition.cfi ?: "${updatedPosition.chapterIndex}:${updatedPosition.pageIndex}",
                        updatedPosition.progress,
                        updatedPosition.chapterIndex,
                        updatedPosition.pageIndex,
                        updatedPosition.lastReadAt
                    )
                )
            }
        }.exceptionOrNull()
        if (error != null) {
            Log.e("ReaderViewModel", "flush(${source.name}) Room 写入失败 bookId=${updatedPosition.bookId}", error)
        }
        val latencyMs = System.currentTimeMillis() - startedAt
        Log.d(
            "ReaderViewModel",
            "progress.flush source=${source.name} target=room bookId=${updatedPosition.bookId} chapter=${updatedPosition.chapterIndex} page=${updatedPosition.pageIndex} cfi=${updatedPosition.cfi} latencyMs=$latencyMs"
        )

        val cloudBookId = currentCloudBookId
        if (cloudBookId != null) {
            try {
                // A readingStartTime of 0 means the timer never started, so no extra time is
                // counted.
                val extraDur = if (readingStartTime > 0) {
                    ((System.currentTimeMillis() - readingStartTime) / 1000).toInt()
                } else { 0 }
                // Time since the last tick or stop is added on top, e.g. 120 s accumulated plus 25
                // s since readingStartTime sends 145.
                val totalDuration = accumulatedDuration + extraDur

                // Runs on flushServerScope without waiting, so flushProgress returns once the
                // local write is done.
                flushServerScope.launch {
                    // Without a numeric user id the server report is skipped; the local write has
                    // already happened.
                    val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull() ?: return@launch
                    val req = UpdateReadingProgressRequest(
                        userId = userId,
                        bookId = cloudBookId,
                        location = updatedPosition.cfi ?: "${updatedPosition.chapterIndex}:${updatedPosition.pageIndex}",
                        progress = updatedPosition.progress,
                        duration = totalDuration,
                        chapterIndex = updatedPosition.chapterIndex,
                        pageIndex = updatedPosition.pageIndex,
                        lastReadAt = updatedPosition.lastReadAt
                    )
                    runCatching { userApi.updateReadingProgress(req) }
                        .onFailure { throwable ->
                            Log.e("ReaderViewModel", "flush(${source.name}) 服务端上报失败 bookId=${updatedPosition.bookId} cloudBookId=$cloudBookId", throwable)
                        }
                }
            } catch (e: Throwable) {
                Log.e("ReaderViewModel", "flush(${source.name}) 构造服务端请求失败", e)
            }
        }
    }
}
