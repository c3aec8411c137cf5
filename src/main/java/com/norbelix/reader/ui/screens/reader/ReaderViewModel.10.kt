package com.norbelix.reader.ui.screens.reader

import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.ui.theme.ReaderTheme
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ReaderViewModel(
    private val preferencesDataStore: PreferencesDataStore
) : ViewModel() {

    /**
     * The 16-slot buffer lets tryEmit return without suspending while collectors catch up. When
     * nobody is collecting, events are not kept for later.
     */
    private val _pageTurnEvent = MutableSharedFlow<PageTurnEvent>(extraBufferCapacity = 16)

    private val _preferencesState = MutableStateFlow(ReaderPreferencesState())

    private val _uiState = MutableStateFlow(ReaderUiState())

    fun setFontSize(size: Int) {
        // The value is saved first and the in-memory state is updated afterwards. If the save
        // throws, both state flows keep the old value.
        viewModelScope.launch {
            preferencesDataStore.saveFontSize(size)
            _preferencesState.value = _preferencesState.value.copy(fontSize = size)
            _uiState.value = _uiState.value.copy(fontSize = size)
        }
    }

    fun setFontId(fontId: String) {
        viewModelScope.launch {
            preferencesDataStore.saveFontId(fontId)
            _preferencesState.value = _preferencesState.value.copy(fontId = fontId)
            _uiState.value = _uiState.value.copy(fontId = fontId)
        }
    }

    fun setTheme(theme: ReaderTheme) {
        viewModelScope.launch {
            preferencesDataStore.saveReadingThemeId(theme.id)
            _preferencesState.value = _preferencesState.value.copy(theme = theme)
            _uiState.value = _uiState.value.copy(theme = theme)
        }
    }

    fun setVolumeKeyEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferencesDataStore.setVolumeKeyEnabled(enabled)
            _preferencesState.value = _preferencesState.value.copy(volumeKeyEnabled = enabled)
            _uiState.value = _uiState.value.copy(volumeKeyEnabled = enabled)
        }
    }

    fun setLineHeight(lineHeight: String) {
        viewModelScope.launch {
            preferencesDataStore.saveLineHeight(lineHeight)
            _preferencesState.value = _preferencesState.value.copy(lineHeight = lineHeight)
            _uiState.value = _uiState.value.copy(lineHeight = lineHeight)
        }
    }

    fun setPageTurnMode(mode: String) {
        viewModelScope.launch {
            preferencesDataStore.savePageTurnMode(mode)
            _preferencesState.value = _preferencesState.value.copy(pageTurnMode = mode)
            // Any mode other than "vertical" turns the vertical window off before the UI state
            // shows the new mode.
            if (mode != "vertical") {
                deactivateVerticalWindow()
            }
            _uiState.value = _uiState.value.copy(pageTurnMode = mode)
        }
    }

    // 下一页
    fun nextPage() {
        // The result of tryEmit is ignored, so a turn is dropped if 16 events are already waiting
        // for a slow collector.
        _pageTurnEvent.tryEmit(PageTurnEvent.NEXT)
    }

    // 上一页
    fun previousPage() {
        _pageTurnEvent.tryEmit(PageTurnEvent.PREVIOUS)
    }

    // 文本选区
    fun onTextSelected(text: String, position: Offset) {
        // Without location data, -1 marks chapter, page and slice as unknown, the offsets start at
        // 0, and the bottom edge is taken from the touch point.
        onTextSelected(
            text = text,
            position = position,
            selectedChapterIndex = -1,
            selectedPageIndex = -1,
            selectedSliceItemIndex = -1,
            selectedOffsetInElement = 0,
            selectedEndSliceItemIndex = -1,
            selectedEndOffsetInElement = 0,
            selectionBottomY = position.y
        )
    }

    /**
     * By default the end equals the start, giving an empty range at one spot.
     */
    fun onTextSelected(
        text: String,
        position: Offset,
        selectedChapterIndex: Int,
        selectedPageIndex: Int,
        selectedSliceItemIndex: Int,
        selectedOffsetInElement: Int,
        selectedEndSliceItemIndex: Int = selectedSliceItemIndex,
        selectedEndOffsetInElement: Int = selectedOffsetInElement,
        selectionBottomY: Float = position.y
    ) {
        // A new selection replaces any active highlight.
        _uiState.value = _uiState.value.copy(
            selectedText = text,
            selectedChapterIndex = selectedChapterIndex,
            selectedPageIndex = selectedPageIndex,
            selectedSliceItemIndex = selectedSliceItemIndex,
            selectedOffsetInElement = selectedOffsetInElement,
            selectedEndSliceItemIndex = selectedEndSliceItemIndex,
            selectedEndOffsetInElement = selectedEndOffsetInElement,
            showSelectionMenu = true,
            selectionX = position,
            selectionBottomY = selectionBottomY,
            activeHighlight = null
        )
    }

    fun hideSelectionMenu() {
        // This resets the selection to the same values the position-only overload uses. It also
        // closes the note dialog and clears its target highlight.
        _uiState.value = _uiState.value.copy(
            showSelectionMenu = false,
            selectedText = "",
            selectedChapterIndex = -1,
            selectedPageIndex = -1,
            selectedSliceItemIndex = -1,
            selectedOffsetInElement = 0,
            selectedEndSliceItemIndex = -1,
            selectedEndOffsetInElement = 0,
            selectionBottomY = 0f,
            showNoteDialog = false,
            activeHighlight = null,
            noteTargetHighlight = null
        )
    }

}
