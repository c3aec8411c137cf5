package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.saveLexileCache(latest: Int, highest: Int, lastTestedAt: Long) {
    // All three values are set together so one edit stores them all.
    this[PreferencesDataStore.LEXILE_LATEST] = latest
    this[PreferencesDataStore.LEXILE_HIGHEST] = highest
    this[PreferencesDataStore.LEXILE_LAST_TESTED_AT] = lastTestedAt
}
