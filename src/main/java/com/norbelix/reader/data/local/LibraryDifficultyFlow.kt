package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LibraryDifficultyFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        // Falls back to an empty string and re-emits on every preferences change, even unrelated
        // keys.
        flow.collect { prefs ->
            collector.emit(prefs[PreferencesDataStore.LIBRARY_DIFFICULTY] ?: "")
        }
    }
}
