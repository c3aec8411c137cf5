package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits the skipped version code from each preferences snapshot, or -1 when none is stored.
class SkippedVersionCodeFlow(
    private val source: Flow<Preferences>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect { prefs ->
            collector.emit(prefs[PreferencesDataStore.SKIPPED_VERSION_CODE] ?: -1)
        }
    }
}
