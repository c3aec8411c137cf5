package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Usable directly as a suspend (MutablePreferences) -> Unit edit block.
 */
internal class SaveAutoBrightnessEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesDataStore.AUTO_BRIGHTNESS] = this.enabled
    }
}
