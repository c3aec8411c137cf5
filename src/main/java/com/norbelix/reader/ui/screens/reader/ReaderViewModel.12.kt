package com.norbelix.reader.ui.screens.reader

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.data.repository.HighlightRepository
import com.norbelix.reader.data.repository.RemoteConfig
import com.norbelix.reader.ui.screens.reader.render.HighlightRenderModel
import com.norbelix.reader.ui.screens.reader.render.HighlightStyle
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ReaderViewModel(
    private val highlightRepository: HighlightRepository,
    private val preferencesDataStore: PreferencesDataStore,
    private val remoteConfig: RemoteConfig,
    private val userApi: UserApi
) : ViewModel() {

    private val _wordAddedToVocabulary = MutableStateFlow(false)

    private var currentBookId: Long = 0L
    private var currentCloudBookId: Long? = null
    private var currentUserId: Long = 0L

    private val _uiState = MutableStateFlow(ReaderUiState())

    /** Highlight render models for the current chapter. */
    private val currentHighlightsForChapter: StateFlow<List<HighlightRenderModel>> =
        MutableStateFlow<List<HighlightRenderModel>>(emptyList())

    fun cancelHighlightStylePanel() {
        _uiState.value = _uiState.value.copy(
            showHighlightStylePanel = false,
            pendingHighlightClientUuid = null
        )
    }

    fun setSelectedHighlight(clientUuid: String?) {
        _uiState.value = _uiState.value.copy(selectedHighlightClientUuid = clientUuid)
    }

    fun deleteHighlight(clientUuid: String) {
        if (currentUserId <= 0L || currentBookId <= 0L) return
        viewModelScope.launch {
            highlightRepository.softDelete(
                currentUserId, currentBookId, clientUuid,
                remoteConfig.enableHighlightSync,
                currentCloudBookId
            )
            // Selection is cleared only after the delete finishes, and only if the deleted
            // highlight is still the selected one.
            if (_uiState.value.selectedHighlightClientUuid == clientUuid) {
                _uiState.value = _uiState.value.copy(selectedHighlightClientUuid = null)
            }
        }
    }

    fun deletePendingHighlight(clientUuid: String) {
        // Unlike deleteHighlight, only the user id is required here.
        if (currentUserId <= 0L) return
        viewModelScope.launch {
            highlightRepository.softDelete(
                currentUserId, currentBookId, clientUuid,
                remoteConfig.enableHighlightSync,
                currentCloudBookId
            )
            // The -1 indices and zero anchors mark that no highlight is pending and close both
            // menus.
            _uiState.value = _uiState.value.copy(
                pendingHighlightText = "", pendingHighlightElementIndex = -1,
                pendingHighlightStart = -1, pendingHighlightEnd = -1,
                pendingHighlightAnchorX = 0, pendingHighlightChapterIndex = -1,
                pendingHighlightAnchorY = 0, showHighlightActionMenu = false,
                showHighlightStylePanel = false,
                pendingHighlightClientUuid = null
            )
        }
    }

    /** Get the current highlight StateFlow for the active chapter. */
    fun getCurrentHighlightsForChapter(): StateFlow<List<HighlightRenderModel>> {
        return currentHighlightsForChapter
    }

    /**
     * Build [HighlightRenderModel] list from database entity list for the given chapter.
     */
    private fun buildHighlightRenderModels(
        entities: List<HighlightEntity>,
        chapterIndex: Int
    ): List<HighlightRenderModel> {
        // Without a snapshot of the chapter text, offsets cannot be mapped, so nothing is drawn.
        val snapshot = getOrRebuildSnapshot(chapterIndex) ?: return emptyList()
        val chapterAnchors = entities.filter {
            // Soft-deleted rows stay in the list and are dropped here.
            it.chapterIndex == chapterIndex && it.deletedAt == null
        }
        if (chapterAnchors.isEmpty()) return emptyList()

        return chapterAnchors.mapNotNull { entity ->
            val chapterStart = entity.startOffsetInChapter ?: return@mapNotNull null
            val chapterEnd = entity.endOffsetInChapter ?: return@mapNotNull null
            val resolved = resolveElementOffsets(snapshot, chapterStart, chapterEnd)
            resolved?.let { (elemIdx, startOff, endOff) ->
                val style = runCatching {
                    // An unknown style name falls back to MARKER instead of throwing.
                    HighlightStyle.valueOf(entity.style)
                }.getOrDefault(HighlightStyle.MARKER)
                HighlightRenderModel(
                    clientUuid = entity.clientUuid,
                    elementIndex = elemIdx,
                    startOffset = startOff,
                    endOffset = endOff,
                    style = style,
                    colorValue = entity.color
                )
            }
        }
    }

    /**
     * Resolve chapter-absolute offsets [start, end) to element-relative
     * (elementIndex, elementStart, elementEnd) using the snapshot's elementStartOffsets.
     */
    private fun resolveElementOffsets(
        snapshot: ChapterTextSnapshot,
        chapterStart: Int,
        chapterEnd: Int
    ): Triple<Int, Int, Int>? {
        val offsets = snapshot.elementStartOffsets
        val indices = snapshot.elementIndices
        if (offsets.isEmpty()) return null

        for (i in offsets.indices) {
            val elemStart = offsets[i]
            val elemEnd = if (i + 1 < offsets.size) offsets[i + 1] else snapshot.text.length
            // The highlight belongs to the element whose half-open range [elemStart, elemEnd)
            // contains its start. Each element ends where the next one starts, and the last ends
            // at the end of the chapter text.
            if (chapterStart >= elemStart && chapterStart < elemEnd) {
                val localStart = chapterStart - elemStart
                // The end is clamped to this element, so a highlight that crosses into later
                // elements is drawn only in its first one. Example: offsets [0, 10, 25], text
                // length 40, range [12, 30) gives element 1 with local range [2, 15).
                val localEnd = (chapterEnd - elemStart).coerceAtMost(elemEnd - elemStart)
                // An empty or inverted range produces no render model.
                if (localEnd <= localStart) return null
                return Triple(indices[i], localStart, localEnd)
            }
        }
        // A start before the first element or past the text end cannot be placed.
        return null
    }

    fun lookupWord(word: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                wordLookupState = WordLookupState.Loading
            )
            // Resetting the flag keeps the previous word's vocabulary state from showing for this
            // lookup.
            _wordAddedToVocabulary.value = false
            try {
                // Trim whitespace for lookup
                val cleanWord = word.trim()

                // Look up the word details
                val (bestMatch, youdaoResult) = coroutineScope {
                    fetchWordDetails(cleanWord)
                }

                // Not found only when both sources return nothing. Either one alone is enough for
                // Success.
                if (bestMatch == null && youdaoResult == null) {
                    _uiState.value = _uiState.value.copy(
                        wordLookupState = WordLookupState.NotFound
                    )
                    return@launch
                }

                // Success carries the untrimmed word, while the lookup itself used the trimmed
                // one.
                _uiState.value = _uiState.value.copy(
                    wordLookupState = WordLookupState.Success(
                        word = word,
                        wordDetail = bestMatch,
                        youdaoResult = youdaoResult
                    )
                )

                // Check if word is already in vocabulary
                checkWordInVocabulary(word)
            } catch (e: Exception) {
                Log.e("ReaderViewModel", ">>> Word lookup failed for '$word': ${e.message}", e)
                _uiState.value = _uiState.value.copy(
                    wordLookupState = WordLookupState.Error("查询失败，请稍后再试")
                )
            }
        }
    }

    /**
     * This runs in its own coroutine, so a failure here never turns a shown result into an error.
     */
    private fun checkWordInVocabulary(word: String) {
        viewModelScope.launch {
            try {
                val userId = preferencesDataStore.getUserIdSync() ?: return@launch
                val response = userApi.checkWordExists(word, userId.toString())
                if (response.isSuccess && response.data != null) {
                    // Any value other than Boolean true, including a missing key, counts as not in
                    // the vocabulary.
                    _wordAddedToVocabulary.value = response.data["exists"] == true
                }
            } catch (e: Exception) {
                // Vocabulary state stays unchanged on failure
            }
        }
    }

}
