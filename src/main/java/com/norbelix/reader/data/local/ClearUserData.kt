package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun clearUserData(preferences: MutablePreferences) {
    preferences.remove(PreferencesDataStore.USER_ID)
    preferences.remove(PreferencesDataStore.TOKEN)
    preferences.remove(PreferencesDataStore.REFRESH_TOKEN)
    preferences.remove(PreferencesDataStore.USER_INFO)
    // Unlike the removed keys, IS_LOGGED_IN is kept and set to false, so it is still present after
    // this runs.
    preferences[PreferencesDataStore.IS_LOGGED_IN] = false
}
