package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits once per preferences snapshot; repeated equal timestamps are not filtered out.
 */
class LastVersionCheckTsFlow(private val source: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(LastVersionCheckTsCollector(collector))
    }
}
