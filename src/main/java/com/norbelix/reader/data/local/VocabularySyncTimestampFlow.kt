package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VocabularySyncTimestampFlow(private val upstream: Flow<Preferences>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Each collector gets its own upstream collection; nothing is shared or cached.
        upstream.collect(VocabularySyncTimestampCollector(collector))
    }
}
