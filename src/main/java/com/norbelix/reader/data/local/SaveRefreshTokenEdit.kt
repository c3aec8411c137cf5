package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Replaces any stored refresh token; an empty string is stored, not removed.
 */
internal fun saveRefreshTokenEdit(refreshToken: String): suspend (MutablePreferences) -> Unit = {
    it[PreferencesDataStore.REFRESH_TOKEN] = refreshToken
}
