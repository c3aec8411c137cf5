package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class TokenFlowCollector<T>(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // Absent key forwards null rather than a default value to downstream.
        val value = it[PreferencesDataStore.TOKEN]
        downstream.emit(value)
    }
}
