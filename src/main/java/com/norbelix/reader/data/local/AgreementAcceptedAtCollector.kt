package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AgreementAcceptedAtCollector(
    private val downstream: FlowCollector<Long?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Emits null when the key is absent, unlike the auto-check flag, which defaults to true.
        downstream.emit(value[PreferencesDataStore.AGREEMENT_ACCEPTED_AT])
    }
}
