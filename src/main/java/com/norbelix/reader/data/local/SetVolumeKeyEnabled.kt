package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setVolumeKeyEnabled(enabled: Boolean) {
    this[PreferencesDataStore.VOLUME_KEY_ENABLED] = enabled
}
