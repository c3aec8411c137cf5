package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FontIdFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(
        collector: FlowCollector<String?>
    ) {
        // The output is nullable, so collectors must handle null when no font id is stored.
        source.collect(
            FontIdCollector(downstream = collector)
        )
    }
}
