package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Overwrites the stored user id; nothing runs until the edit applies it.
 */
internal fun saveUserIdEdit(userId: String): suspend (MutablePreferences) -> Unit = {
    it[PreferencesDataStore.USER_ID] = userId
}
