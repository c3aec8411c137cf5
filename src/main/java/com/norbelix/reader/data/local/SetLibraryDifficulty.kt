package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLibraryDifficulty(code: String) {
    this[PreferencesDataStore.LIBRARY_DIFFICULTY] = code
}
