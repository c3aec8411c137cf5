package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AgreementVersionFlow(private val source: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(
        collector: FlowCollector<Int>
    ) {
        // Each Preferences snapshot from the source is mapped to one emitted version.
        source.collect(
            AgreementVersionCollector(downstream = collector)
        )
    }
}
