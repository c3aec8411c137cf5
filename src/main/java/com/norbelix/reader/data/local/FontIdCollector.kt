package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FontIdCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // No default here; an absent key is passed on as null.
        downstream.emit(value[PreferencesDataStore.FONT_ID])
    }
}
