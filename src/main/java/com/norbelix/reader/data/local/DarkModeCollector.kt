package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DarkModeCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // An unset key reads as false, so dark mode is off by default.
        val b = it.get(PreferencesDataStore.IS_DARK_MODE)?:false
        downstream.emit(b)
    }
}
