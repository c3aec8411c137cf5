package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores the colour string verbatim, replacing the previously remembered colour.
 */
fun MutablePreferences.saveHighlightLastColor(color: String) {
    this[PreferencesDataStore.HIGHLIGHT_LAST_COLOR] = color
}
