package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LineHeightFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        // Defaults to "relaxed" when unset; any stored string is passed through without checking.
        flow.collect { prefs ->
            collector.emit(prefs[PreferencesDataStore.LINE_HEIGHT] ?: "relaxed")
        }
    }
}
