package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AutoBrightnessCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // Defaults to true, unlike the other boolean settings here, which default to false.
        val b = it.get(PreferencesDataStore.AUTO_BRIGHTNESS)?:true
        downstream.emit(b)
    }
}
