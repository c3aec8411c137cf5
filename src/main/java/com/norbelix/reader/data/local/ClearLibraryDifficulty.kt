package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Leaves the key absent rather than storing any value in its place.
 */
internal fun clearLibraryDifficulty(preferences: MutablePreferences) {
    preferences.remove(PreferencesDataStore.LIBRARY_DIFFICULTY)
}
