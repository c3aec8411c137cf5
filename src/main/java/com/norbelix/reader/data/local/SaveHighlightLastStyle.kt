package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores the style string verbatim, replacing the previously remembered style.
 */
fun MutablePreferences.saveHighlightLastStyle(style: String) {
    this[PreferencesDataStore.HIGHLIGHT_LAST_STYLE] = style
}
