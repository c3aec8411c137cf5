package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.savePageTurnMode(mode: String) {
    // Stores the mode string verbatim; no check against known modes.
    this[PreferencesDataStore.PAGE_TURN_MODE] = mode
}
