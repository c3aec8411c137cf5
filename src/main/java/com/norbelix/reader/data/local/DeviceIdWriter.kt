package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Edit block that writes one fixed generated id under DEVICE_ID.
 */
class DeviceIdWriter(private val generated: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[PreferencesDataStore.DEVICE_ID] = generated
    }
}
