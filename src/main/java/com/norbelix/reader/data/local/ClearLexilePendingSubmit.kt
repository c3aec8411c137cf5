package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Calling this with nothing pending changes nothing, since removing an absent key does nothing.
 */
internal fun clearLexilePendingSubmit(preferences: MutablePreferences) {
    preferences.remove(PreferencesDataStore.LEXILE_PENDING_SUBMIT)
}
