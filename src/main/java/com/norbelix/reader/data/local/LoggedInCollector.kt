package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LoggedInCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key counts as logged out, so a fresh store emits false.
        collector.emit(value[PreferencesDataStore.IS_LOGGED_IN] ?: false)
    }
}
