package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LibraryTabIndexFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        // Defaults to index 0 when unset and re-emits on every preferences change, even unrelated
        // ones.
        flow.collect { prefs ->
            collector.emit(prefs[PreferencesDataStore.LIBRARY_TAB_INDEX] ?: 0)
        }
    }
}
