package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLastVersionCheckTs(ts: Long) {
    this[PreferencesDataStore.LAST_VERSION_CHECK_TS] = ts
}
