package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class InReviewCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val it = value
        // An unset key reads as false, meaning not in review by default.
        val b = it.get(PreferencesDataStore.IS_IN_REVIEW)?:false
        downstream.emit(b)
    }
}
