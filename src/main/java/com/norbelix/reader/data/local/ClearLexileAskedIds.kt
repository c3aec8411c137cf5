package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Removes only the asked-id set; cached scores and any pending submit stay stored.
 */
internal fun clearLexileAskedIds(preferences: MutablePreferences) {
    preferences.remove(PreferencesDataStore.LEXILE_ASKED_IDS)
}
