/*
 * Loads the reading preferences from PreferencesDataStore once when the ViewModel is created and
 * exposes them as a single observable state for the settings screen. Each update method runs in
 * viewModelScope, awaits the save to the store, then copies the new value into the state. The
 * store is never observed continuously.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class ReadingPreferencesViewModel @Inject constructor(
    private val preferencesDataStore: PreferencesDataStore
) : ViewModel() {

    /**
     * Holds ReadingPreferencesState defaults until the load in init replaces it; callers see it
     * only through the read-only state.
     */
    private val _state = MutableStateFlow(ReadingPreferencesState())
    val state: StateFlow<ReadingPreferencesState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Each first() takes the current value and stops, so values that change in the store
            // after this point do not reach state.
            val fontSize = preferencesDataStore.fontSize.first()
            // Read as the reader reads it, so an unset font shows the reader's default family.
            val fontFamily = preferencesDataStore.getFontIdSync()
            val lineHeight = preferencesDataStore.lineHeight.first()
            val themeId = preferencesDataStore.readingThemeId.first()
            val isAutoBrightness = preferencesDataStore.isAutoBrightness.first()
            val isVolumeKeyEnabled = preferencesDataStore.isVolumeKeyEnabled.first()

            // All fields are assigned in one step, so collectors get one combined emission instead
            // of six partial ones.
            _state.value = ReadingPreferencesState(
                fontSize = fontSize,
                fontFamily = fontFamily,
                lineHeight = lineHeight,
                themeId = themeId,
                autoBrightness = isAutoBrightness,
                volumeKeyEnabled = isVolumeKeyEnabled
            )
        }
    }

    fun updateFontSize(size: Int) {
        viewModelScope.launch {
            // The copy waits for the save, so state changes only after the store call returns; if
            // the call throws, the coroutine ends and state keeps the old value.
            preferencesDataStore.saveFontSize(size)
            _state.value = _state.value.copy(fontSize = size)
        }
    }

    fun updateFontFamily(fontFamily: String) {
        viewModelScope.launch {
            preferencesDataStore.saveFontId(fontFamily)
            _state.value = _state.value.copy(fontFamily = fontFamily)
        }
    }

    fun updateLineHeight(lineHeight: String) {
        viewModelScope.launch {
            preferencesDataStore.saveLineHeight(lineHeight)
            _state.value = _state.value.copy(lineHeight = lineHeight)
        }
    }

    fun updateThemeId(themeId: String) {
        viewModelScope.launch {
            preferencesDataStore.saveReadingThemeId(themeId)
            _state.value = _state.value.copy(themeId = themeId)
        }
    }

    fun updateAutoBrightness(enabled: Boolean) {
        viewModelScope.launch {
            preferencesDataStore.saveAutoBrightness(enabled)
            _state.value = _state.value.copy(autoBrightness = enabled)
        }
    }

    fun updateVolumeKeyEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // Same save-then-copy order as the other setters, through the store's set-named
            // method.
            preferencesDataStore.setVolumeKeyEnabled(enabled)
            _state.value = _state.value.copy(volumeKeyEnabled = enabled)
        }
    }
}
