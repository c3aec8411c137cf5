package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Replaces the stored token; the key is kept separate from REFRESH_TOKEN.
 */
internal fun saveTokenEdit(token: String): suspend (MutablePreferences) -> Unit = {
    it[PreferencesDataStore.TOKEN] = token
}
