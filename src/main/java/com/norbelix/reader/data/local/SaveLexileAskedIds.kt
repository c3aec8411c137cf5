package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

fun MutablePreferences.saveLexileAskedIds(ids: Set<Int>) {
    // The set is joined with commas, e.g. {3, 7} becomes "3,7".
    this[PreferencesDataStore.LEXILE_ASKED_IDS] = ids.joinToString(",")
}
