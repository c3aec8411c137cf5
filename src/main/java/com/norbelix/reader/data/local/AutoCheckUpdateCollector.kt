package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AutoCheckUpdateCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields true, so auto-check stays on until something explicitly stores
        // false.
        downstream.emit(value[PreferencesDataStore.AUTO_CHECK_UPDATE] ?: true)
    }
}
