package com.norbelix.reader.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TokenFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Null while no token is stored; re-emits on any preferences change.
        upstream.collect(TokenFlowCollector<Any>(collector))
    }
}
