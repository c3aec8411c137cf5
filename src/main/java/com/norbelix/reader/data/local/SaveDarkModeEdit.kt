package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveDarkModeEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        // After this runs the key exists, so false is stored rather than left absent.
        preferences[PreferencesDataStore.IS_DARK_MODE] = this.enabled
    }
}
