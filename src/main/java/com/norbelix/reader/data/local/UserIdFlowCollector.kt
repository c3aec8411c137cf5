package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class UserIdFlowCollector<T>(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // Absent key is forwarded as null; no default id is substituted.
        val value = it[PreferencesDataStore.USER_ID]
        downstream.emit(value)
    }
}
