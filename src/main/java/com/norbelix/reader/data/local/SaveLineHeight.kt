package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.saveLineHeight(lineHeight: String) {
    // Line height is kept as a string, not parsed into a number.
    this[PreferencesDataStore.LINE_HEIGHT] = lineHeight
}
