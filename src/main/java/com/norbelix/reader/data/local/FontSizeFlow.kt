package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FontSizeFlow(private val source: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(
        collector: FlowCollector<Int>
    ) {
        // Emits once per snapshot, including repeats caused by other keys changing.
        source.collect(
            FontSizeCollector(downstream = collector)
        )
    }
}
