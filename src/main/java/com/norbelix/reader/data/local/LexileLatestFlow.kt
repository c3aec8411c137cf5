package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LexileLatestFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        // A missing score becomes -1, which LexileCacheFlow likewise treats as no cached result.
        flow.collect { prefs ->
            collector.emit(prefs[PreferencesDataStore.LEXILE_LATEST] ?: -1)
        }
    }
}
