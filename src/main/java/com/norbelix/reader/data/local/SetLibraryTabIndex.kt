package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLibraryTabIndex(index: Int) {
    this[PreferencesDataStore.LIBRARY_TAB_INDEX] = index
}
