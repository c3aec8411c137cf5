package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Overwrites the stored font size as given, without any range check.
 */
fun MutablePreferences.saveFontSize(size: Int) {
    this[PreferencesDataStore.FONT_SIZE] = size
}
