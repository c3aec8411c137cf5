/*
 * Reads the dark-mode and book-title-display preferences from PreferencesDataStore as StateFlows
 * and saves changes through it in viewModelScope coroutines. The setters never assign the
 * StateFlows, so new values appear only when the store's flows emit.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val preferencesDataStore: PreferencesDataStore
) : ViewModel() {

    /**
     * Upstream collection outlives the last collector by five seconds, riding out brief gaps like
     * rotation. false here, and "auto" below, are shown until the store first emits.
     */
    val isDarkMode = preferencesDataStore.isDarkMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val bookTitleDisplay: StateFlow<String> = preferencesDataStore.bookTitleDisplay
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "auto")

    fun setDarkMode(enabled: Boolean) {
        viewModelScope.launch {
            preferencesDataStore.saveDarkMode(enabled)
        }
    }

    fun setBookTitleDisplay(preference: String) {
        viewModelScope.launch {
            preferencesDataStore.saveBookTitleDisplay(preference)
        }
    }
}
