package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ReadingThemeIdFlowCollector<T>(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // Absent key falls back to "white", so collectors always get a theme id.
        val value = it[PreferencesDataStore.READING_THEME_ID] ?: "white"
        downstream.emit(value)
    }
}
