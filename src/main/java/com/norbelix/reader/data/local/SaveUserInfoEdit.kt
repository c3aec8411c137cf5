package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Shares the USER_INFO key with saveUserInfoJsonEdit, so the later edit wins.
 */
internal fun saveUserInfoEdit(userInfo: String): suspend (MutablePreferences) -> Unit = {
    it[PreferencesDataStore.USER_INFO] = userInfo
}
