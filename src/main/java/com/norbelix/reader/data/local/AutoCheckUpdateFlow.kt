package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps each collection in a new AutoCheckUpdateCollector, emitting one Boolean per Preferences
 * snapshot, with no deduplication.
 */
class AutoCheckUpdateFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AutoCheckUpdateCollector(collector))
    }
}
