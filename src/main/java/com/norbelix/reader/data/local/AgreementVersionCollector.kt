package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AgreementVersionCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits 0, so unset and zero look identical downstream.
        downstream.emit(value[PreferencesDataStore.AGREEMENT_VERSION_ACCEPTED] ?: 0)
    }
}
