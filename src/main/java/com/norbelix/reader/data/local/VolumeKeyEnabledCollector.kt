package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class VolumeKeyEnabledCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields true, so this stays on until false is saved.
        collector.emit(value[PreferencesDataStore.VOLUME_KEY_ENABLED] ?: true)
    }
}
