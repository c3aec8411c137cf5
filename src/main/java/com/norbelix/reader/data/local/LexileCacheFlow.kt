package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LexileCacheFlow(
    private val flow: Flow<Preferences>
) : Flow<PreferencesDataStore.LexileCache?> {

    override suspend fun collect(collector: FlowCollector<PreferencesDataStore.LexileCache?>) {
        flow.collect { prefs ->
            val latest = prefs[PreferencesDataStore.LEXILE_LATEST]
            // A missing or negative latest score means no test result is cached
            val cache = if (latest != null && latest >= 0) {
                // Highest falls back to latest and the test time to 0, so a cache with only a
                // latest score still yields a complete value.
                PreferencesDataStore.LexileCache(
                    latest,
                    prefs[PreferencesDataStore.LEXILE_HIGHEST] ?: latest,
                    prefs[PreferencesDataStore.LEXILE_LAST_TESTED_AT] ?: 0L
                )
            } else null
            collector.emit(cache)
        }
    }
}
