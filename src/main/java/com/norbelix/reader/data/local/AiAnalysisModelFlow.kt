package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AiAnalysisModelFlow(private val source: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(
        collector: FlowCollector<String>
    ) {
        // Every source snapshot yields one model name, even when it is unchanged.
        source.collect(
            AiAnalysisModelCollector(downstream = collector)
        )
    }
}
