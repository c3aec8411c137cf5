package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class VocabularySyncTimestampCollector(private val downstream: FlowCollector<Long?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // Null means the timestamp key was never written, so callers must handle it.
        downstream.emit(it.get(PreferencesDataStore.VOCABULARY_SYNC_TIMESTAMP))
    }
}
