package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Latest, highest and last-tested time go together, so no partial cached score remains.
 */
internal fun clearLexileCache(preferences: MutablePreferences) {
    preferences.remove(PreferencesDataStore.LEXILE_LATEST)
    preferences.remove(PreferencesDataStore.LEXILE_HIGHEST)
    preferences.remove(PreferencesDataStore.LEXILE_LAST_TESTED_AT)
}
