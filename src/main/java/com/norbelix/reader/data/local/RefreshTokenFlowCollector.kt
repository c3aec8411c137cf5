package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class RefreshTokenFlowCollector<T>(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // No default here: an absent key is passed downstream as null.
        val value = it[PreferencesDataStore.REFRESH_TOKEN]
        downstream.emit(value)
    }
}
