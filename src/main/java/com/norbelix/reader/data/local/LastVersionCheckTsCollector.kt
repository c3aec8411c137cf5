package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastVersionCheckTsCollector(private val collector: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing timestamp yields 0L, which sorts before every positive stored timestamp.
        collector.emit(value[PreferencesDataStore.LAST_VERSION_CHECK_TS] ?: 0L)
    }
}
