package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AgreementAcceptedAtFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long?> {
    /**
     * Each collection wraps its collector, so every Preferences snapshot emits one value, repeats
     * included.
     */
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(AgreementAcceptedAtCollector(collector))
    }
}
