package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BookTitleDisplayCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key falls back to "auto", so downstream never sees null.
        downstream.emit(value[PreferencesDataStore.BOOK_TITLE_DISPLAY] ?: "auto")
    }
}
