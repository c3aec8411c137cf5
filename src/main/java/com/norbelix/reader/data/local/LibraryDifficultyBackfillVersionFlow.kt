package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LibraryDifficultyBackfillVersionFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        // A missing key reads as 0, which cannot be told apart from a stored version 0.
        flow.collect { prefs ->
            collector.emit(prefs[PreferencesDataStore.LIBRARY_DIFFICULTY_BACKFILL_VERSION] ?: 0)
        }
    }
}
