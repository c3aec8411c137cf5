package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Returns the block for a DataStore edit; the previous theme id is overwritten.
 */
internal fun saveReadingThemeIdEdit(themeId: String): suspend (MutablePreferences) -> Unit = { prefs ->
    prefs[PreferencesDataStore.READING_THEME_ID] = themeId
}
