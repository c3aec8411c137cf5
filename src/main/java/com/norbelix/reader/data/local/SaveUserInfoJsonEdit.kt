package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes USER_INFO, the same key saveUserInfoEdit writes, replacing its value.
 */
internal fun saveUserInfoJsonEdit(jsonString: String): suspend (MutablePreferences) -> Unit = {
    it[PreferencesDataStore.USER_INFO] = jsonString
}
