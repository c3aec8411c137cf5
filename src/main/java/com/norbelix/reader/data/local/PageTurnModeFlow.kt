package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PageTurnModeFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Emits on every preferences change, even when the mode is unchanged.
        upstream.collect(PageTurnModeFlowCollector<Any>(collector))
    }
}
