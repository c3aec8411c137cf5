package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAutoCheckUpdate(enabled: Boolean) {
    this[PreferencesDataStore.AUTO_CHECK_UPDATE] = enabled
}
