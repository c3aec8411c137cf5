package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class UserInfoFlowCollector<T>(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // Emits the raw stored user info string, or null when absent.
        val value = it[PreferencesDataStore.USER_INFO]
        downstream.emit(value)
    }
}
