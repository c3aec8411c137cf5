package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setSkippedVersionCode(code: Int) {
    this[PreferencesDataStore.SKIPPED_VERSION_CODE] = code
}
