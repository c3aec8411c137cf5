package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BookTitleDisplayFlow(private val source: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(
        collector: FlowCollector<String>
    ) {
        // Nothing is deduplicated, so a write to any other preference re-emits the same display
        // mode.
        source.collect(
            BookTitleDisplayCollector(downstream = collector)
        )
    }
}
