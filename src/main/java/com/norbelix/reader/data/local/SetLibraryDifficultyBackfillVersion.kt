package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLibraryDifficultyBackfillVersion(version: Int) {
    this[PreferencesDataStore.LIBRARY_DIFFICULTY_BACKFILL_VERSION] = version
}
