package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveFontIdEdit(private val value: String) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        // Writes the value without validation, replacing whatever font ID was stored before.
        preferences[PreferencesDataStore.FONT_ID] = this.value
    }
}
