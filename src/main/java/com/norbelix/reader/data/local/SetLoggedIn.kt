package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLoggedIn(loggedIn: Boolean) {
    this[PreferencesDataStore.IS_LOGGED_IN] = loggedIn
}
