package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AgreementAcceptedCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // An unset key counts as not accepted, so absence never reads as acceptance.
        val b = it.get(PreferencesDataStore.AGREEMENT_ACCEPTED)?:false
        downstream.emit(b)
    }
}
