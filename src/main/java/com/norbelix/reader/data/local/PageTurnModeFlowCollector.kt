package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class PageTurnModeFlowCollector<T>(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // A missing key yields "horizontal", so downstream never receives null.
        val value = it[PreferencesDataStore.PAGE_TURN_MODE] ?: "horizontal"
        downstream.emit(value)
    }
}
